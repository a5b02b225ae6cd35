/*
 * Reduces a list of numeric samples to a single Number by the chosen rule, with each constant
 * supplying its own execute. SUM, AVG, MIN and MAX work in double arithmetic, while FIRST, LAST
 * and COUNT do not convert.
 */
package com.renritor.ee.chart.model;

import java.util.List;

public enum ChartSampleFunction {
    AVG {
        @Override
        public Number execute(List<Number> samples) {
            // Reuses SUM and returns 0.0 for an empty list to avoid dividing by zero; samples 2,
            // 4, 9 give 15.0 / 3 = 5.0.
            return samples.isEmpty() ? 0.0 : SUM.execute(samples).doubleValue() / samples.size();
        }
    },
    SUM {
        @Override
        public Number execute(List<Number> samples) {
            double sum = 0.0;
            for (Number s : samples) {
                sum += s.doubleValue();
            }
            return sum;
        }
    },
    FIRST {
        @Override
        public Number execute(List<Number> samples) {
            // Returns the sample object itself, so its numeric type, such as Integer, is kept.
            return samples.isEmpty() ? 0.0 : samples.get(0);
        }
    },
    LAST {
        @Override
        public Number execute(List<Number> samples) {
            return samples.isEmpty() ? 0.0 : samples.get(samples.size() - 1);
        }
    },
    MIN {
        @Override
        public Number execute(List<Number> samples) {
            // NaN marks that no sample has been seen yet, so an empty list returns NaN rather than
            // 0.0; MAX works the same way.
            double min = Double.NaN;
            for (Number s : samples) {
                min = Double.isNaN(min) ? s.doubleValue() : Math.min(min, s.doubleValue());
            }
            return min;
        }
    },
    MAX {
        @Override
        public Number execute(List<Number> samples) {
            double max = Double.NaN;
            for (Number s : samples) {
                max = Double.isNaN(max) ? s.doubleValue() : Math.max(max, s.doubleValue());
            }
            return max;
        }
    },
    COUNT {
        @Override
        public Number execute(List<Number> samples) {
            // Returns an Integer count, which is 0 for an empty list.
            return samples.size();
        }
    },
    ;

    public abstract Number execute(List<Number> samples);
}
