// Stand-in for the host platform's binding of a plain result column (no table attribute behind it).
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;

public class DBDAttributeBindingMeta extends DBDAttributeBinding {
    private final DBCAttributeMetaData metaAttribute;

    public DBDAttributeBindingMeta(DBSDataContainer dataContainer, DBCSession session, DBCAttributeMetaData metaAttribute) {
        this.metaAttribute = metaAttribute;
    }

    @Override
    public DBCAttributeMetaData getMetaAttribute() {
        return metaAttribute;
    }
}
