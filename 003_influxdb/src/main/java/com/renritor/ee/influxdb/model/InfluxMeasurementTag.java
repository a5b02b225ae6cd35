/*
 * Represents one tag key of a measurement and keeps only the key name. getTagValues asks the
 * server through the parent measurement's query on every call, so nothing is cached here and the
 * list reflects data written since the last call.
 */
package com.renritor.ee.influxdb.model;

import com.renritor.ee.influxdb.InfluxUtils;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

/**
 * Tag key of a measurement. Its values are read from the server on each call.
 */
public class InfluxMeasurementTag implements DBSObject {
    private final InfluxMeasurement measurement;
    private final String name;

    public InfluxMeasurementTag(InfluxMeasurement measurement, String name) {
        this.measurement = measurement;
        this.name = name;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds SHOW TAG VALUES FROM <measurement> WITH KEY = <tag>, quoting both names with
     * InfluxUtils.quoteIdentifier, and keeps column 1 of each row as text. For key host of cpu,
     * rows (host, a) and (host, b) give [a, b], and an empty answer gives an empty list. Each call
     * is a server round trip, so a caller needing the values twice should keep the list.
     */
    public List<String> getTagValues(DBRProgressMonitor monitor) throws DBException {
        List<String> values = new ArrayList<>();
        // Rows are (key, value)
        for (List<Object> row : measurement.query("SHOW TAG VALUES FROM " + InfluxUtils.quoteIdentifier(measurement.getName()) +
            " WITH KEY = " + InfluxUtils.quoteIdentifier(name))) {
            values.add(CommonUtils.toString(row.get(1)));
        }
        return values;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public InfluxMeasurement getParentObject() {
        return measurement;
    }

    @Override
    public InfluxDataSource getDataSource() {
        return measurement.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
