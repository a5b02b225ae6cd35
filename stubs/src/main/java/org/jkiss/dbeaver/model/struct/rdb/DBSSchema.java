/* Stand-in for the host platform's DBSSchema: a schema (keyspace) of a data source. */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSSchema extends DBSObject {
}
