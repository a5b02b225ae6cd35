package com.renritor.ee.chart.model;

/**
 * One bar sample: the X title built from the group columns and the Y value of one row.
 */
public class ChartValue {

    private final String title;
    private final Number value;

    public ChartValue(String title, Number value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public Number getValue() {
        return value;
    }
}
