// Small replacement for a database server: one in-memory table (columns, keys, rows).
package org.jkiss.dbeaver.model.impl.memory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSTable;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndex;

public class MemoryTable implements DBSTable, DBSDataContainer {
    private final MemoryDataSource dataSource;
    private final String name;
    final List<MemoryColumn> columns = new ArrayList<>();
    final List<Object[]> rows = new ArrayList<>();
    private final List<MemoryKey> keys = new ArrayList<>();
    private final List<MemoryKey> foreignKeys = new ArrayList<>();

    MemoryTable(MemoryDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    public MemoryColumn addColumn(String columnName, DBPDataKind dataKind) {
        MemoryColumn column = new MemoryColumn(this, columnName, dataKind);
        columns.add(column);
        return column;
    }

    public MemoryColumn getColumn(String columnName) {
        return DBUtils.findObject(columns, columnName);
    }

    public MemoryKey addPrimaryKey(MemoryColumn column) {
        MemoryKey key = new MemoryKey(this, column, null);
        keys.add(key);
        return key;
    }

    /**
     * Makes column refer to the referenced key (a one-column foreign key).
     */
    public MemoryKey addForeignKey(MemoryColumn column, MemoryKey referencedKey) {
        MemoryKey key = new MemoryKey(this, column, referencedKey);
        foreignKeys.add(key);
        return key;
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    public List<Object[]> getRows() {
        return rows;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public List<MemoryColumn> getAttributes(DBRProgressMonitor monitor) {
        return columns;
    }

    @Override
    public Collection<? extends DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor) {
        return keys;
    }

    @Override
    public Collection<? extends DBSEntityAssociation> getAssociations(DBRProgressMonitor monitor) {
        return foreignKeys;
    }

    @Override
    public Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) {
        return Collections.emptyList();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
