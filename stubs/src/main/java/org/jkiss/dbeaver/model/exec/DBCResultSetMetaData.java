// Stand-in for the host platform's result set metadata.
package org.jkiss.dbeaver.model.exec;

import java.util.List;

public interface DBCResultSetMetaData {

    List<? extends DBCAttributeMetaData> getAttributes();
}
