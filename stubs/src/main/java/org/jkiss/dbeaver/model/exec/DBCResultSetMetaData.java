/* Stand-in for the host platform's DBCResultSetMetaData: the columns of a result set. */
package org.jkiss.dbeaver.model.exec;

import java.util.List;

public interface DBCResultSetMetaData {
    List<? extends DBCAttributeMetaData> getAttributes();
}
