// Stand-in for the host platform's result column metadata.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public interface DBCAttributeMetaData extends DBSAttributeBase {

    int getOrdinalPosition();

    String getLabel();

    DBPDataKind getDataKind();

    @Override
    default String getName() {
        return getLabel();
    }

    @Override
    default String getTypeName() {
        return getDataKind().name();
    }

    @Override
    default int getTypeID() {
        // Fixed at 0 in this stub, unlike the host platform, where drivers report each column's
        // own type code.
        return 0;
    }

    default String getEntityName() {
        return null;
    }
}
