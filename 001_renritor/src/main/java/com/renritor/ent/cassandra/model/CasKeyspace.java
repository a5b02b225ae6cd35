/*
 * Represents one keyspace. Each call reads the cluster's current schema metadata, so results
 * follow schema changes. Table and user type wrappers are cached by name and are rebuilt when the
 * driver's metadata for them has changed. Aggregates are rebuilt on every call. Every lookup goes
 * through getMetadata, which throws once the keyspace has been dropped.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.AggregateMetadata;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.UserType;
import com.renritor.ee.cassandra.model.CasAggregate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A keyspace; tables, user types and aggregates are read from the cluster's current schema metadata.
 */
public class CasKeyspace implements DBSObject, DBPScriptObject {

    private final CasDataSource dataSource;
    private final String name;
    /**
     * Keyed by the user type's name. An entry is replaced when the driver's type no longer equals
     * the cached one.
     */
    private final Map<String, CasUserType> userTypes = new HashMap<>();
    /**
     * Keyed by table name. Entries for dropped tables stay in the map, but getTables never returns
     * them because it walks the live metadata.
     */
    private final Map<String, CasTable> tables = new HashMap<>();

    public CasKeyspace(CasDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    /**
     * Fetched fresh from the Cluster on every call rather than stored, so schema refreshes by the
     * driver are picked up at once.
     */
    public KeyspaceMetadata getMetadata() throws DBException {
        KeyspaceMetadata metadata = dataSource.getCluster().getMetadata().getKeyspace(name);
        if (metadata == null) {
            throw new DBException("Keyspace '" + name + "' not found");
        }
        return metadata;
    }

    /**
     * Each table goes through getTable, so unchanged tables keep their existing wrapper instead of
     * being rebuilt.
     */
    public synchronized List<CasTable> getTables(DBRProgressMonitor monitor) throws DBException {
        List<CasTable> result = new ArrayList<>();
        for (TableMetadata table : getMetadata().getTables()) {
            result.add(getTable(monitor, table.getName()));
        }
        return result;
    }

    /**
     * A cached table is reused only while it holds the very same TableMetadata instance. After a
     * schema change the driver supplies a new instance, the identity check fails, and the table is
     * rebuilt with fresh columns and keys. Returns null for an unknown table name.
     */
    public synchronized CasTable getTable(DBRProgressMonitor monitor, String tableName) throws DBException {
        TableMetadata metadata = getMetadata().getTable(tableName);
        if (metadata == null) {
            return null;
        }
        CasTable table = tables.get(metadata.getName());
        if (table == null || table.getMetadata() != metadata) {
            table = new CasTable(monitor, this, metadata);
            tables.put(metadata.getName(), table);
        }
        return table;
    }

    public List<CasUserType> getUserTypes(DBRProgressMonitor monitor) throws DBException {
        List<CasUserType> result = new ArrayList<>();
        for (UserType type : getMetadata().getUserTypes()) {
            result.add(getUserType(monitor, type));
        }
        return result;
    }

    /**
     * Staleness is tested with equals() against the driver type passed in. The replacement is read
     * by name from the current keyspace metadata, and null is returned if the type is gone by
     * then.
     */
    public synchronized CasUserType getUserType(DBRProgressMonitor monitor, UserType type) throws DBException {
        CasUserType userType = userTypes.get(type.getTypeName());
        if (userType == null || !userType.getCasDataType().equals(type)) {
            UserType metadata = getMetadata().getUserType(type.getTypeName());
            if (metadata == null) {
                return null;
            }
            userType = new CasUserType(this, metadata);
            userTypes.put(type.getTypeName(), userType);
        }
        return userType;
    }

    /**
     * Not cached: every call creates new CasAggregate objects.
     */
    public List<CasAggregate> getAggregates(DBRProgressMonitor monitor) throws DBException {
        List<CasAggregate> result = new ArrayList<>();
        for (AggregateMetadata aggregate : getMetadata().getAggregates()) {
            result.add(new CasAggregate(this, aggregate));
        }
        return result;
    }

    @NotNull
    @Override
    @Property(viewable = true, order = 1)
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public CasDataSource getParentObject() {
        return dataSource;
    }

    @Override
    public CasDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        return getMetadata().asCQLQuery();
    }
}
