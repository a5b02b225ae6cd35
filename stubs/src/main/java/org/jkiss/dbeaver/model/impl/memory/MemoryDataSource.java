// Small replacement for a database server: a data source whose tables, keys and rows live in
// memory, with the metadata interfaces the host reads from a real connection.
package org.jkiss.dbeaver.model.impl.memory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.AbstractSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

public class MemoryDataSource implements DBPDataSource, DBSObjectContainer, DBCExecutionContext {
    private final DataSourceDescriptor container;
    private final List<MemoryTable> tables = new ArrayList<>();
    int openSessions;

    public MemoryDataSource(String name) {
        container = new DataSourceDescriptor(name, null, null);
    }

    public MemoryTable addTable(String tableName) {
        MemoryTable table = new MemoryTable(this, tableName);
        tables.add(table);
        return table;
    }

    public int getOpenSessions() {
        return openSessions;
    }

    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    /**
     * getInfo gives null in this stub, unlike the host's DBPDataSource, which declares getInfo as
     * never returning null.
     */
    @Override
    public DBPDataSourceInfo getInfo() {
        return null;
    }

    @Override
    public Object getDataSourceFeature(String featureId) {
        return null;
    }

    @Override
    public void initialize(DBRProgressMonitor monitor) {
    }

    /**
     * There is no default instance here, unlike the host's DBPDataSource, which declares
     * getDefaultInstance as never returning null. As a result, the getOwnerInstance default
     * inherited from DBCExecutionContext also gives null for this context.
     */
    @Override
    public DBSInstance getDefaultInstance() {
        return null;
    }

    @Override
    public Collection<? extends DBSInstance> getAvailableInstances() {
        return Collections.emptyList();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public Collection<MemoryTable> getChildren(DBRProgressMonitor monitor) {
        return tables;
    }

    @Override
    public MemoryTable getChild(DBRProgressMonitor monitor, String childName) {
        return DBUtils.findObject(tables, childName);
    }

    @Override
    public Class<? extends DBSObject> getChildType(DBRProgressMonitor monitor) {
        return MemoryTable.class;
    }

    @Override
    public void cacheStructure(DBRProgressMonitor monitor, int scope) {
    }

    @Override
    public String getContextName() {
        return "Main";
    }

    /**
     * Sessions only count how many are open; reads go straight to the tables.
     */
    @Override
    public DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task) {
        openSessions++;
        return new AbstractSession(monitor, purpose, task) {
            @Override
            public DBCExecutionContext getExecutionContext() {
                return MemoryDataSource.this;
            }

            @Override
            public DBPDataSource getDataSource() {
                return MemoryDataSource.this;
            }

            @Override
            public boolean isLoggingEnabled() {
                return false;
            }

            @Override
            public void close() {
                openSessions--;
            }
        };
    }

    @Override
    public void close() {
    }
}
