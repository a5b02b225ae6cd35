package com.renritor.ee.model.timeseries;

/**
 * A filter of a time series to the rows where a column has one value.
 */
public class TSProjection {
    private final String name;
    private final Object value;

    public TSProjection(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
