// Stand-in for the host platform's DBDAttributeBinding: one column of a result set, bound to its
// table column when the query reads a table.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

public class DBDAttributeBinding implements DBSAttributeBase {
    private static final DBDValueHandler DEFAULT_HANDLER =
        (column, value, format) -> value == null ? "[NULL]" : value.toString();

    private final String name;
    private final DBPDataKind dataKind;
    private final int ordinalPosition;
    private final DBSEntityAttribute entityAttribute;

    public DBDAttributeBinding(String name, DBPDataKind dataKind, int ordinalPosition, DBSEntityAttribute entityAttribute) {
        this.name = name;
        this.dataKind = dataKind;
        this.ordinalPosition = ordinalPosition;
        this.entityAttribute = entityAttribute;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBPDataKind getDataKind() {
        return dataKind;
    }

    /**
     * The index of this column's value in a fetched row.
     */
    public int getOrdinalPosition() {
        return ordinalPosition;
    }

    public DBSEntityAttribute getEntityAttribute() {
        return entityAttribute;
    }

    public DBSAttributeBase getAttribute() {
        return entityAttribute != null ? entityAttribute : this;
    }

    public DBDValueHandler getValueHandler() {
        return DEFAULT_HANDLER;
    }

    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return entityAttribute == null ? name : entityAttribute.getParentObject().getName() + "." + name;
    }
}
