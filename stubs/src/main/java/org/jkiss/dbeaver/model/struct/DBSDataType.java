// Stand-in for the host platform's data type (org.jkiss.dbeaver.model.struct.DBSDataType).
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataKind;

public interface DBSDataType extends DBSObject {
    int getTypeID();

    DBPDataKind getDataKind();
}
