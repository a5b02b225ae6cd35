/*
 * Represents a server user as a leaf directly under the data source, which serves as both its
 * parent and its data source. The name and admin flag are fixed at construction and shown as two
 * viewable columns.
 */
package com.renritor.ee.influxdb.model;

import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * InfluxDB user.
 */
public class InfluxUser implements DBSObject {
    private final InfluxDataSource dataSource;
    private final String name;
    private final boolean admin;

    public InfluxUser(InfluxDataSource dataSource, String name, boolean admin) {
        this.dataSource = dataSource;
        this.name = name;
        this.admin = admin;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public boolean isAdmin() {
        return admin;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Declared as the general DBSObject, although the value returned is the data source.
     */
    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public InfluxDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
