package com.renritor.ee.model.timeseries;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

/**
 * Time-series view of a result: initData is called once with the result's columns and rows, then
 * the getters with the same rows.
 */
public interface TSDataProvider {

    void initData(DBDAttributeBinding[] columns, Object[][] data) throws DBException;

    String getSeriesName();

    @NotNull
    List<TSMeasurement> getMeasurements();

    @Nullable
    List<TSProjection> getProjections(Object[][] data);

    @NotNull
    List<TSPoint> getPoints(@NotNull TSMeasurement measurement, @Nullable TSProjection projection, Object[][] data) throws DBException;
}
