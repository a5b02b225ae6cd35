/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDDataFormatterProfile. */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface DBDDataFormatterProfile {
    DBDDataFormatter createFormatter(String typeId, DBSTypedObject type);
}
