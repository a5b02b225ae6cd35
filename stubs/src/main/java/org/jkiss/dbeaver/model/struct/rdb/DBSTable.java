/* Stand-in for the host platform's DBSTable. */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSEntity;

public interface DBSTable extends DBSEntity {
}
