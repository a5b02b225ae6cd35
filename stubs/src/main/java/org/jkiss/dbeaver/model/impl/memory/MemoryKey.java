// Small replacement for a database server: a one-column primary key of an in-memory table, or a
// foreign key when it refers to another table's key. A primary key lists its values with labels
// (the first text column of its table), as a dictionary table does.
package org.jkiss.dbeaver.model.impl.memory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDLabelValuePair;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSConstraintEnumerable;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.utils.CommonUtils;

public class MemoryKey implements DBSEntityReferrer, DBSEntityAssociation, DBSConstraintEnumerable {
    private final MemoryTable table;
    private final MemoryColumn column;
    private final MemoryKey referencedKey;

    MemoryKey(MemoryTable table, MemoryColumn column, MemoryKey referencedKey) {
        this.table = table;
        this.column = column;
        this.referencedKey = referencedKey;
    }

    @Override
    public String getName() {
        return (referencedKey == null ? "PK_" : "FK_") + table.getName() + "_" + column.getName();
    }

    @Override
    public MemoryTable getParentObject() {
        return table;
    }

    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public DBSEntityConstraintType getConstraintType() {
        return referencedKey == null ? DBSEntityConstraintType.PRIMARY_KEY : DBSEntityConstraintType.FOREIGN_KEY;
    }

    @Override
    public List<DBSEntityAttributeRef> getAttributeReferences(org.jkiss.dbeaver.model.runtime.DBRProgressMonitor monitor) {
        return Collections.singletonList(() -> column);
    }

    @Override
    public DBSEntityConstraint getReferencedConstraint() {
        return referencedKey;
    }

    @Override
    public DBSEntity getAssociatedEntity() {
        return referencedKey == null ? null : referencedKey.table;
    }

    @Override
    public List<DBDLabelValuePair> getKeyEnumeration(DBCSession session, DBSEntityAttribute keyColumn, List<Object> keyValues,
                                                     List<?> precedingKeys, boolean sortByValue, boolean sortAsc) {
        int keyIndex = table.columns.indexOf(keyColumn), labelIndex = keyIndex;
        for (MemoryColumn c : table.columns) {
            if (c != keyColumn && c.getDataKind() == DBPDataKind.STRING) {
                labelIndex = table.columns.indexOf(c);
                break;
            }
        }
        List<String> wanted = new ArrayList<>();
        for (Object value : keyValues) {
            wanted.add(CommonUtils.toString(value));
        }
        // precedingKeys, sortByValue and sortAsc are ignored here, so pairs come back in row
        // order. The host's enumerable constraints order the pairs by these flags.
        List<DBDLabelValuePair> result = new ArrayList<>();
        for (Object[] row : table.rows) {
            if (wanted.contains(CommonUtils.toString(row[keyIndex]))) {
                result.add(new DBDLabelValuePair(CommonUtils.toString(row[labelIndex]), row[keyIndex]));
            }
        }
        return result;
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
