package com.renritor.ee.model.timeseries;

/**
 * Marks a result set whose rows form time series.
 */
public interface TSResultSet {
}
