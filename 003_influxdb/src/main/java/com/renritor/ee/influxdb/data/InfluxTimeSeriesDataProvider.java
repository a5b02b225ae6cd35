/*
 * Turns one Influx query result series into time-series chart data. initData must run first. It
 * takes the series and database from the result set behind the first column, finds the measurement
 * named by the series, and caches its numeric field names and every tag's values. getMeasurements
 * then offers the numeric fields present as columns, and getProjections offers one filter per tag
 * value that is not already grouped on. getPoints walks the row data and pairs each row's
 * timestamp with one field's value, keeping only rows whose tag cell matches a projection when
 * that tag is a column of the series.
 */
package com.renritor.ee.influxdb.data;

import com.renritor.ee.influxdb.exec.InfluxResultSet;
import com.renritor.ee.influxdb.exec.InfluxResultSetMetaColumn;
import com.renritor.ee.influxdb.model.InfluxDatabase;
import com.renritor.ee.influxdb.model.InfluxMeasurement;
import com.renritor.ee.influxdb.model.InfluxMeasurementField;
import com.renritor.ee.influxdb.model.InfluxMeasurementTag;
import com.renritor.ee.model.timeseries.TSDataProvider;
import com.renritor.ee.model.timeseries.TSMeasurement;
import com.renritor.ee.model.timeseries.TSPoint;
import com.renritor.ee.model.timeseries.TSProjection;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.influxdb.dto.QueryResult;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.utils.CommonUtils;

public class InfluxTimeSeriesDataProvider implements TSDataProvider {

    private static final Log log = Log.getLog(InfluxTimeSeriesDataProvider.class);

    private DBSDataContainer dataContainer;
    /**
     * This is the series from the last initData call. It stays null until then, and while it is
     * null the query methods return empty lists or null.
     */
    private QueryResult.Series series;
    private InfluxMeasurement measurement;
    /**
     * Names of the measurement's numeric fields, excluding time. This stays null until initData
     * finds a named measurement.
     */
    private List<String> fieldNames;
    /**
     * Maps each tag name to its known values. The linked map keeps the order in which the
     * measurement lists its tags, so projections come out in that order.
     */
    private Map<String, List<String>> tagValues;

    public InfluxTimeSeriesDataProvider(DBSDataContainer dataContainer) {
        this.dataContainer = dataContainer;

    }

    @Override
    public void initData(DBDAttributeBinding[] columns, Object[][] data) throws DBException {
        if (columns.length == 0) {
            return;
        }
        // Assumes the column metadata comes from an Influx result set. All columns share that
        // result set and its statement, so the first column is enough.
        InfluxResultSet resultSet = ((InfluxResultSetMetaColumn)columns[0].getMetaAttribute()).getResultSet();
        InfluxDatabase database = resultSet.getSourceStatement().getCurrentDatabase();
        this.series = resultSet.getSeries();
        // This method receives no monitor, so the metadata lookups below get a no-op one with no
        // progress reporting.
        VoidProgressMonitor monitor = new VoidProgressMonitor();
        List<InfluxMeasurement> measurements = database.getMeasurements(monitor);
        String mName = this.series.getName();
        // A series without a name leaves fieldNames and tagValues null, so no measurements are
        // offered and getProjections returns an empty list.
        if (CommonUtils.isEmpty(mName)) {
            return;
        }
        measurement = DBUtils.findObject(measurements, mName);
        if (measurement == null) {
            throw new DBException("Measurement '" + mName + "' not found");
        }
        fieldNames = new ArrayList<>();
        tagValues = new LinkedHashMap<>();
        for (InfluxMeasurementField field : measurement.getFields(monitor)) {
            // time holds the point's timestamp, not a value, so it is never offered as a
            // measurement even when it is listed as a field.
            if ("time".equals(field.getName())) {
                continue;
            }
            // Only numeric fields can serve as plotted values; fields of any other data kind are
            // left out.
            if (field.getDataKind() == DBPDataKind.NUMERIC) {
                fieldNames.add(field.getName());
            }
        }
        for (InfluxMeasurementTag tag : measurement.getTags(monitor)) {
            // All values of each tag are loaded here, so getProjections can list them without
            // taking a monitor.
            List<String> values = tag.getTagValues(monitor);
            tagValues.put(tag.getName(), values);
        }


    }

    @Override
    public String getSeriesName() {
        return series == null ? null : series.getName();
    }

    @NotNull
    @Override
    public List<TSMeasurement> getMeasurements() {
        List<TSMeasurement> result = new ArrayList<>();
        if (CommonUtils.isEmpty(fieldNames)) {
            return result;
        }
        // Iterating the series columns rather than fieldNames keeps the query's column order and
        // drops fields the query did not select. For example, columns [time, cpu, host] with
        // numeric fields {cpu, mem} give only cpu.
        for (String col : series.getColumns()) {
            if (fieldNames.contains(col)) {
                result.add(new TSMeasurement(col));
            }
        }
        return result;
    }

    @Nullable
    @Override
    public List<TSProjection> getProjections(Object[][] data) {
        if (series == null) {
            return null;
        }
        List<TSProjection> result = new ArrayList<>();
        // An unnamed series has no measurement, so no tags to project.
        if (tagValues == null) {
            return result;
        }

        // Every value of every tag becomes a projection, except the tags the series is grouped by.
        for (String tagName : tagValues.keySet()) {
            // A tag the series is grouped by has one fixed value across the whole series, so it is
            // skipped. With GROUP BY host, for example, the host values are dropped while the
            // region values remain.
            if (!CommonUtils.isEmpty(series.getTags()) && series.getTags().containsKey(tagName)) {
                continue;
            }
            List<String> tagValues = this.tagValues.get(tagName);
            if (!CommonUtils.isEmpty(tagValues)) {
                for (String val : tagValues) {
                    result.add(new TSProjection(tagName, val));
                }
            }
        }

        return result;
    }

    @NotNull
    @Override
    public List<TSPoint> getPoints(@NotNull TSMeasurement measurement, @Nullable TSProjection projection, Object[][] data) throws DBException {
        List<TSPoint> result = new ArrayList<>();
        if (series == null || series.getValues() == null) {
            return result;
        }
        // Column positions are looked up by name once and then used as indexes into every row of
        // the data array.
        int dateIndex = series.getColumns().indexOf("time");
        int valueIndex = series.getColumns().indexOf(measurement.getName());
        if (dateIndex < 0 || valueIndex < 0) {
            throw new DBException("Time and/or measure column not present in result set");
        }
        // -1 means no filtering. It is also the result when the projection's tag is not a column
        // of this series, and the branch below treats both cases the same way.
        int projectionIndex = projection == null ? -1 : series.getColumns().indexOf(projection.getName());

        // Rows come from the caller's data array, not from series.getValues(), which is only
        // checked for null above. The rows must therefore follow the series column order.
        for (Object[] row : data) {
            Object dateValue = row[dateIndex];
            if (dateValue == null) {
                continue;
            }
            // Values already decoded as Date are used as they are. Anything else is turned into
            // text and parsed as an Instant, and a row that fails to parse is skipped with a debug
            // log rather than aborting the whole list.
            if (!(dateValue instanceof Date)) {
                try {
                    // RFC3339 text in UTC, with or without fractional seconds
                    dateValue = Date.from(Instant.parse(CommonUtils.toString(dateValue)));
                } catch (DateTimeParseException e) {
                    log.debug("Error parsing Influx date", e);
                    continue;
                }
            }
            // A null cell gives a point whose value is null.
            Number measureValue = (Number) row[valueIndex];
            if (projectionIndex < 0) {
                result.add(new TSPoint((Date)dateValue, measureValue));
            } else {
                // Only rows whose tag cell equals the projection's value are kept; projection
                // host=a, for example, keeps rows with host a and drops rows with host b.
                if (CommonUtils.equalObjects(row[projectionIndex], projection.getValue())) {
                    result.add(new TSPoint((Date)dateValue, measureValue));
                }
            }
        }

        return result;
    }
}
