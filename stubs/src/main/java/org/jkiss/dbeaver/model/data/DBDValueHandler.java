// Stand-in for the host platform's value handler.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueHandler {
    String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format);
}
