package com.renritor.ee.model.timeseries;

import java.util.Date;

/**
 * One point of a time series; the value may be null.
 */
public class TSPoint {
    private final Date date;
    private final Number value;

    public TSPoint(Date date, Number value) {
        this.date = date;
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public Number getValue() {
        return value;
    }
}
