package com.renritor.ee.model.timeseries;

/**
 * A value column of a time series.
 */
public class TSMeasurement {
    private final String name;

    public TSMeasurement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
