/* Stand-in for the host platform's DBSView. */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSEntity;

public interface DBSView extends DBSEntity {
}
