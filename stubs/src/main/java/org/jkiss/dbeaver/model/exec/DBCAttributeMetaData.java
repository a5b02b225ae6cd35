// Stand-in for the host platform's result column metadata.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataKind;

public interface DBCAttributeMetaData {

    int getOrdinalPosition();

    String getLabel();

    DBPDataKind getDataKind();
}
