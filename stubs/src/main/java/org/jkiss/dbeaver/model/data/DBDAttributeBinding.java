// Stand-in for the host platform's binding of a result column in the results viewer: the column's
// metadata, the table column behind it (when the query reads a table) and its value handler.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.impl.data.DefaultValueHandler;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

public abstract class DBDAttributeBinding implements DBSAttributeBase {

    public abstract DBCAttributeMetaData getMetaAttribute();

    public DBSEntityAttribute getEntityAttribute() {
        return null;
    }

    @Override
    public String getName() {
        return getMetaAttribute().getLabel();
    }

    @Override
    public DBPDataKind getDataKind() {
        return getMetaAttribute().getDataKind();
    }

    @Override
    public String getTypeName() {
        return getDataKind().name();
    }

    @Override
    public int getTypeID() {
        return getDataKind().ordinal();
    }

    /**
     * The index of this column's value in a fetched row.
     */
    public int getOrdinalPosition() {
        return getMetaAttribute().getOrdinalPosition();
    }

    public DBSAttributeBase getAttribute() {
        DBSEntityAttribute entityAttribute = getEntityAttribute();
        return entityAttribute != null ? entityAttribute : this;
    }

    public DBDValueHandler getValueHandler() {
        return DefaultValueHandler.INSTANCE;
    }

    public String getFullyQualifiedName(DBPEvaluationContext context) {
        DBSEntityAttribute entityAttribute = getEntityAttribute();
        return entityAttribute == null ? getName() : entityAttribute.getParentObject().getName() + "." + getName();
    }
}
