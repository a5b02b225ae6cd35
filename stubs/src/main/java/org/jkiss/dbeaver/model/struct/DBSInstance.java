/* Stand-in for the host platform's DBSInstance: a database instance holding execution contexts. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSInstance extends DBSObject {
    DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta);
}
