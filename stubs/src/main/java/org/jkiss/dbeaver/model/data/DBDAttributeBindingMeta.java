// Stand-in for the host platform's binding of a result column read from a result set (the viewer sets the table column behind it when it finds one).
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

public class DBDAttributeBindingMeta extends DBDAttributeBinding {
    private final DBCAttributeMetaData metaAttribute;
    private DBSEntityAttribute entityAttribute;

    public DBDAttributeBindingMeta(DBSDataContainer dataContainer, DBCSession session, DBCAttributeMetaData metaAttribute) {
        this.metaAttribute = metaAttribute;
    }

    @Override
    public DBCAttributeMetaData getMetaAttribute() {
        return metaAttribute;
    }

    @Override
    public DBSEntityAttribute getEntityAttribute() {
        return entityAttribute;
    }

    /**
     * Binds the column to the table column it reads, once the viewer has found it in the metadata.
     */
    public void setEntityAttribute(DBSEntityAttribute entityAttribute) {
        this.entityAttribute = entityAttribute;
    }
}
