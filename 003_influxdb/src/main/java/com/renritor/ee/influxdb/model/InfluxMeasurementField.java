/*
 * Holds one field of a measurement as a browsable node. It stores the name and an
 * InfluxDataType.TypeName fixed at construction, and both getTypeName and getDataKind delegate to
 * that type. The data source is reached through the parent measurement.
 */
package com.renritor.ee.influxdb.model;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Field of a measurement with its InfluxDB type.
 */
public class InfluxMeasurementField implements DBSObject {
    private final InfluxMeasurement measurement;
    private final String name;
    /**
     * The shown type name and the data kind both come from this one value, so they cannot disagree
     * for a field.
     */
    private final InfluxDataType.TypeName type;

    public InfluxMeasurementField(InfluxMeasurement measurement, String name, InfluxDataType.TypeName type) {
        this.measurement = measurement;
        this.name = name;
        this.type = type;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public String getTypeName() {
        return type.getTypeName();
    }

    public DBPDataKind getDataKind() {
        return type.getDataKind();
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
