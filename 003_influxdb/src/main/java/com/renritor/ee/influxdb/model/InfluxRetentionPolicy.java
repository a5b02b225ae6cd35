/*
 * Carries one retention policy of a database as an immutable node. Its getters feed five viewable
 * columns in this order: name, duration, shard group duration, replica count and default flag.
 * Values stay as the strings they were given, with no parsing or checking here, and the data
 * source is taken from the parent database.
 */
package com.renritor.ee.influxdb.model;

import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Retention policy of an InfluxDB database.
 */
public class InfluxRetentionPolicy implements DBSObject {
    private final InfluxDatabase database;
    private final String name;
    private final String duration;
    private final String shardGroupDuration;
    /**
     * Kept as a string like the two durations, so the text passed in is shown unchanged.
     */
    private final String replicaN;
    /**
     * For a newly created database the tests expect autogen to be the first policy and to have
     * this flag set.
     */
    private final boolean isDefault;

    public InfluxRetentionPolicy(InfluxDatabase database, String name, String duration, String shardGroupDuration, String replicaN, boolean isDefault) {
        this.database = database;
        this.name = name;
        this.duration = duration;
        this.shardGroupDuration = shardGroupDuration;
        this.replicaN = replicaN;
        this.isDefault = isDefault;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public String getDuration() {
        return duration;
    }

    @Property(viewable = true, order = 3)
    public String getShardGroupDuration() {
        return shardGroupDuration;
    }

    @Property(viewable = true, order = 4)
    public String getReplicaN() {
        return replicaN;
    }

    @Property(viewable = true, order = 5)
    public boolean isDefault() {
        return isDefault;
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
}
