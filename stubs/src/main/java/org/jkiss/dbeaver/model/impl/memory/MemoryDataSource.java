// Small replacement for a database server: a data source whose tables, keys and rows live in
// memory, with the metadata interfaces the host reads from a real connection.
package org.jkiss.dbeaver.model.impl.memory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public class MemoryDataSource implements DBPDataSource, DBPDataSourceContainer, DBSObjectContainer, DBCExecutionContext, SQLDialect {
    private final String name;
    private final List<MemoryTable> tables = new ArrayList<>();
    int openSessions;

    public MemoryDataSource(String name) {
        this.name = name;
    }

    public MemoryTable addTable(String tableName) {
        MemoryTable table = new MemoryTable(this, tableName);
        tables.add(table);
        return table;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return "memory-" + name;
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return this;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return this;
    }

    @Override
    public String getStructSeparator() {
        return ".";
    }

    @Override
    public String[][] getIdentifierQuoteStrings() {
        return new String[][]{{"\"", "\""}};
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
    public Collection<MemoryTable> getChildren(DBRProgressMonitor monitor) {
        return tables;
    }

    @Override
    public MemoryTable getChild(DBRProgressMonitor monitor, String childName) {
        return DBUtils.findObject(tables, childName);
    }

    /**
     * Sessions only count how many are open; reads go straight to the tables.
     */
    @Override
    public DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task) {
        openSessions++;
        return () -> openSessions--;
    }
}
