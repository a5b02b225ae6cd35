/*
 * Models a table key built from driver column metadata. The constructor resolves each listed
 * column against the owning CasTable, wraps each match in a KeyColumn and keeps them in key order.
 * The accessors then expose that fixed list and the constraint type, and nothing is reloaded after
 * construction. Each KeyColumn points back to its CasTableKey, so a column's parent and data
 * source resolve through the key to the table.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.ColumnMetadata;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableConstraint;

/**
 * Key (primary or partition key)
 */
public class CasTableKey implements DBSTableConstraint, DBSEntityReferrer {

    /**
     * Shared constraint type for partition keys; callers pass it, or another
     * DBSEntityConstraintType, into the constructor, and the key's name is taken from whichever
     * type it holds.
     */
    static public final DBSEntityConstraintType PARTITION_KEY = new DBSEntityConstraintType("prtkey", "PARTITION KEY", "Partition Key", false, false, false);

    private static final Log log = Log.getLog(CasTableKey.class);

    private final CasTable table;
    private final List<KeyColumn> columns;
    private final DBSEntityConstraintType type;

    /**
     * Lookup is by column name through table.getAttribute, which may throw DBException. A name
     * with no matching attribute is logged and skipped, so a key listing columns a, b, c where b
     * is missing ends up with two KeyColumns, a then c.
     */
    public CasTableKey(DBRProgressMonitor monitor, CasTable table, List<ColumnMetadata> keyCols, DBSEntityConstraintType type) throws DBException
    {
        this.table = table;
        this.columns = new ArrayList<>();
        for (ColumnMetadata cmd : keyCols) {
            CasTableColumn column = table.getAttribute(monitor, cmd.getName());
            if (column == null) {
                log.error("Column '" + cmd.getName() + "' not found");
                continue;
            }
            columns.add(new KeyColumn(column));
        }
        this.type = type;
    }

    @Override
    @Property(viewable = true, editable = true, order = 1)
    @NotNull
    public String getName() {
        return type.getName();
    }

    @Override
    @Property(viewable = true, editable = true, order = 2)
    @NotNull
    public DBSEntityConstraintType getConstraintType() {
        return type;
    }

    @Override
    public CasTable getParentObject() {
        return table;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    /**
     * Returns the same list instance built in the constructor on every call; the monitor is not
     * used.
     */
    @Override
    public List<KeyColumn> getAttributeReferences(DBRProgressMonitor monitor) throws DBException {
        return columns;
    }

    @NotNull
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // The name is not qualified by table or keyspace, so two partition keys on different
        // tables report the same value here.
        return getName();
    }

    /**
     * Inner (non-static) class, so each instance reaches its key through CasTableKey.this for
     * parent and data source.
     */
    public class KeyColumn implements DBSObject, DBSEntityAttributeRef {
        private final CasTableColumn column;

        public KeyColumn(CasTableColumn column) {
            this.column = column;
        }

        @NotNull
        @Override
        public DBSEntityAttribute getAttribute() {
            return column;
        }

        @Override
        public DBSObject getParentObject() {
            return CasTableKey.this;
        }

        @NotNull
        @Override
        public DBPDataSource getDataSource() {
            return CasTableKey.this.getDataSource();
        }

        @Override
        @Property(viewable = true, editable = true, order = 1)
        @NotNull
        public String getName() {
            return column.getName();
        }

        @Override
        public boolean isPersisted() {
            return true;
        }

        @Override
        public String getDescription() {
            return null;
        }
    }

}
