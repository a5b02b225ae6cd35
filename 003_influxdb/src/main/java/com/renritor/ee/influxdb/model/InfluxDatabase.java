/*
 * Represents one InfluxDB database as a catalog whose children are its measurements, and also
 * exposes its retention policies. Two per-instance caches load these lists lazily. On first access
 * each cache queries the server through the data source's default context, builds objects from the
 * result rows, sorts them by name and stores them. Later calls return the stored list until
 * refreshObject clears both caches.
 */
package com.renritor.ee.influxdb.model;

import com.renritor.ee.influxdb.InfluxUtils;

import java.util.ArrayList;
import java.util.List;

import org.influxdb.InfluxDB;
import org.influxdb.dto.Query;
import org.influxdb.dto.QueryResult;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBPSaveableObject;
import org.jkiss.dbeaver.model.DBPSystemObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.impl.AbstractObjectCache;
import org.jkiss.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.utils.CommonUtils;

/**
 * InfluxDB database.
 */
public class InfluxDatabase implements DBSCatalog, DBPSaveableObject, DBPSystemObject, DBPRefreshableObject {

    /**
     * An inner class, so getDataSource() and getName() here resolve to the enclosing database,
     * whatever parent argument is passed. The parent is only handed to the created measurements.
     */
    class MeasurementCache extends AbstractObjectCache<InfluxDatabase, InfluxMeasurement> {
        @NotNull
        @Override
        public List<InfluxMeasurement> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable InfluxDatabase parent) throws DBException {
            List<InfluxMeasurement> measurements = new ArrayList<>();
            // When the cache is already full, the query is skipped and the empty local list is
            // discarded. Only getCachedObjects is returned.
            if (!isFullyCached()) {
                InfluxDB influxDB = getDataSource().getDefaultContext(true).getInfluxDB();
                // Passing the database name scopes SHOW MEASUREMENTS to this database rather than
                // the whole server.
                Query query = new Query("SHOW MEASUREMENTS", getName());
                QueryResult result = influxDB.query(query);
                // Walks results, then series, then rows. safeList turns null series or values into
                // empty lists, so a database with no measurements caches an empty list instead of
                // failing.
                for (QueryResult.Result res : result.getResults()) {
                    for (QueryResult.Series table : CommonUtils.safeList(res.getSeries())) {
                        for (List<Object> row : CommonUtils.safeList(table.getValues())) {
                            // The first column of each row is taken as the measurement name, so a
                            // row [cpu] becomes measurement "cpu".
                            Object name = row.get(0); // TODO: hardcoded. Need to get index by name
                            measurements.add(new InfluxMeasurement(parent, CommonUtils.toString(name)));
                        }
                    }
                }
                // Sorting before setCache makes every later caller see the list in name order.
                measurements.sort(DBUtils.nameComparator());
                setCache(measurements);
            }
            return getCachedObjects();
        }

        @Override
        public InfluxMeasurement getObject(@NotNull DBRProgressMonitor monitor, @Nullable InfluxDatabase parent, @NotNull String name) throws DBException {
            // Loads the whole list first if needed, then searches it by name.
            return DBUtils.findObject(getAllObjects(monitor, parent), name);
        }
    }

    class RetentionPolicyCache extends AbstractObjectCache<InfluxDatabase, InfluxRetentionPolicy> {
        @NotNull
        @Override
        public List<InfluxRetentionPolicy> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable InfluxDatabase parent) throws DBException {
            List<InfluxRetentionPolicy> rps = new ArrayList<>();
            if (!isFullyCached()) {
                InfluxDB influxDB = getDataSource().getDefaultContext(true).getInfluxDB();
                // The database name is quoted here because it is an identifier inside the
                // statement text, for example a name containing spaces. As the query's database
                // argument it needs no quoting.
                Query query = new Query("SHOW RETENTION POLICIES ON " + InfluxUtils.quoteIdentifier(getName()), getName());
                QueryResult result = influxDB.query(query);
                for (QueryResult.Result res : result.getResults()) {
                    for (QueryResult.Series table : CommonUtils.safeList(res.getSeries())) {
                        for (List<Object> row : CommonUtils.safeList(table.getValues())) {
                            // Columns are looked up by header name, not by position, so the column
                            // order of the server's reply does not matter.
                            String name = CommonUtils.toString(InfluxUtils.getResultValue(table, row, "name"));
                            String duration = CommonUtils.toString(InfluxUtils.getResultValue(table, row, "duration"));
                            String sgDuration = CommonUtils.toString(InfluxUtils.getResultValue(table, row, "shardGroupDuration"));
                            String replicaN = CommonUtils.toString(InfluxUtils.getResultValue(table, row, "replicaN"));
                            // The "default" column is converted with toBoolean, marking which
                            // policy is the database default.
                            boolean def = CommonUtils.toBoolean(InfluxUtils.getResultValue(table, row, "default"));
                            rps.add(new InfluxRetentionPolicy(parent, name, duration, sgDuration, replicaN, def));
                        }
                    }
                }
                rps.sort(DBUtils.nameComparator());
                setCache(rps);
            }
            return getCachedObjects();
        }

        @Override
        public InfluxRetentionPolicy getObject(@NotNull DBRProgressMonitor monitor, @Nullable InfluxDatabase parent, @NotNull String name) throws DBException {
            return DBUtils.findObject(getAllObjects(monitor, parent), name);
        }
    }

    private static final Log log = Log.getLog(InfluxDatabase.class);

    final private InfluxDataSource dataSource;
    final private String dbName;
    /**
     * Starts as true for databases read from the server. setPersisted lets a caller mark a
     * database that does not yet exist there.
     */
    private boolean persisted;

    /**
     * Each database owns its own caches, so measurements of different databases never mix.
     */
    private MeasurementCache measurementCache = new MeasurementCache();
    private RetentionPolicyCache retentionPolicyCache = new RetentionPolicyCache();

    public InfluxDatabase(InfluxDataSource dataSource, String dbName) {
        this.dataSource = dataSource;
        this.dbName = dbName;
        this.persisted = true;
    }

    @NotNull
    @Override
    public InfluxDataSource getDataSource() {
        return dataSource;
    }

    @NotNull
    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    public String getName() {
        return dbName;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource.getContainer();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    @Override
    public List<InfluxMeasurement> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return getMeasurements(monitor);
    }

    @Override
    public InfluxMeasurement getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        // Going through getChildren means a single child lookup loads and caches every
        // measurement.
        return DBUtils.findObject(getChildren(monitor), childName);
    }

    @Override
    public Class<InfluxMeasurement> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException {
        return InfluxMeasurement.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {

    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean isSystem() {
        // Exact, case-sensitive match: only the database named "_internal" counts as system.
        return dbName.equals("_internal");
    }

    @Association
    public List<InfluxMeasurement> getMeasurements(DBRProgressMonitor monitor) throws DBException {
        return measurementCache.getAllObjects(monitor, this);
    }

    @Association
    public List<InfluxRetentionPolicy> getRetentionPolicies(DBRProgressMonitor monitor) throws DBException {
        // The first call runs SHOW RETENTION POLICIES; later calls reuse the cached list until
        // refreshObject.
        return retentionPolicyCache.getAllObjects(monitor, this);
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        // Both caches are emptied, so the next getMeasurements or getRetentionPolicies call
        // queries the server again. The same instance is returned rather than a new object.
        measurementCache.clearCache();
        retentionPolicyCache.clearCache();
        return this;
    }
}
