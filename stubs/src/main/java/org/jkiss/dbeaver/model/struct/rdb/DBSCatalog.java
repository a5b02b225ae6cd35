/* Stand-in for the host platform's DBSCatalog: a catalog (database) of a data source. */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSCatalog extends DBSObject {
}
