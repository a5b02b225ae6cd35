// Stand-in for the host platform's DBDValueHandler (formats a column's values).
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public interface DBDValueHandler {
    String getValueDisplayString(DBSAttributeBase column, Object value, DBDDisplayFormat format);
}
