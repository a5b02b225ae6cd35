/* Stand-in for the host platform's org.jkiss.dbeaver.model.exec.DBCResultSetMetaData. */
package org.jkiss.dbeaver.model.exec;

import java.util.List;

public interface DBCResultSetMetaData {
    List<? extends DBCAttributeMetaData> getAttributes();
}
