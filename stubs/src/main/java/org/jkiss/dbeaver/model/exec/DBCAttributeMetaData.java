/* Stand-in for the host platform's org.jkiss.dbeaver.model.exec.DBCAttributeMetaData (a result set column). */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public interface DBCAttributeMetaData extends DBSAttributeBase {

    String getLabel();

    String getEntityName();
}
