/*
 * Models one InfluxDB measurement and reads its field keys and tag keys lazily on first request,
 * keeping them for later calls. Both loaders send a SHOW statement through query, which runs it on
 * the measurement's database and merges the rows of every series. The loaders are synchronized, so
 * threads that call them at the same time see one list and not two.
 */
package com.renritor.ee.influxdb.model;

import com.renritor.ee.influxdb.InfluxUtils;

import java.util.ArrayList;
import java.util.List;

import org.influxdb.dto.Query;
import org.influxdb.dto.QueryResult;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

/**
 * InfluxDB measurement. Fields (SHOW FIELD KEYS) and tags (SHOW TAG KEYS) load on first use.
 */
public class InfluxMeasurement implements DBSObject {
    private final InfluxDatabase database;
    private final String name;
    /**
     * Both lists stay null until first requested and are never cleared in this class.
     */
    private List<InfluxMeasurementField> fields;
    private List<InfluxMeasurementTag> tags;

    public InfluxMeasurement(InfluxDatabase database, String name) {
        this.database = database;
        this.name = name;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public InfluxDatabase getParentObject() {
        return database;
    }

    @Override
    public InfluxDataSource getDataSource() {
        return database.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    /**
     * The point time comes first as a timestamp field, then the stored fields in server order.
     */
    @Association
    public synchronized List<InfluxMeasurementField> getFields(DBRProgressMonitor monitor) throws DBException {
        // The list is built locally and stored only after every row is read, so a query error
        // leaves fields null and the next call tries again.
        if (fields == null) {
            List<InfluxMeasurementField> list = new ArrayList<>();
            list.add(new InfluxMeasurementField(this, "time", InfluxDataType.TypeName.TIMESTAMP));
            // Each SHOW FIELD KEYS row is [field key, type name]; the measurement name is quoted
            // so unusual names stay one identifier.
            for (List<Object> row : query("SHOW FIELD KEYS FROM " + InfluxUtils.quoteIdentifier(name))) {
                list.add(new InfluxMeasurementField(this, CommonUtils.toString(row.get(0)), InfluxDataType.TypeName.fromName(CommonUtils.toString(row.get(1)))));
            }
            fields = list;
        }
        return fields;
    }

    @Association
    public synchronized List<InfluxMeasurementTag> getTags(DBRProgressMonitor monitor) throws DBException {
        if (tags == null) {
            List<InfluxMeasurementTag> list = new ArrayList<>();
            // Each SHOW TAG KEYS row holds the tag key in column 0.
            for (List<Object> row : query("SHOW TAG KEYS FROM " + InfluxUtils.quoteIdentifier(name))) {
                list.add(new InfluxMeasurementTag(this, CommonUtils.toString(row.get(0))));
            }
            tags = list;
        }
        return tags;
    }

    /**
     * Rows of all series of a statement run on this measurement's database.
     */
    List<List<Object>> query(String text) throws DBException {
        QueryResult result = getDataSource().getDefaultContext(true).getInfluxDB().query(new Query(text, database.getName()));
        List<List<Object>> rows = new ArrayList<>();
        // safeList turns null results, series or values into empty lists, so a measurement with no
        // keys yields no rows instead of failing.
        for (QueryResult.Result res : CommonUtils.safeList(result.getResults())) {
            if (!CommonUtils.isEmpty(res.getError())) {
                // An error in any result throws and drops the rows gathered so far.
                throw new DBException("InfluxDB error: " + res.getError());
            }
            for (QueryResult.Series series : CommonUtils.safeList(res.getSeries())) {
                rows.addAll(CommonUtils.safeList(series.getValues()));
            }
        }
        return rows;
    }

    @Override
    public String toString() {
        return name;
    }
}
