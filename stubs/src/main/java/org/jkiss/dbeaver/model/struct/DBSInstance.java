/* Stand-in for the host platform's DBSInstance: a database instance holding execution contexts. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSInstance extends DBSObject {
    DBCExecutionContext getDefaultContext(boolean meta);

    DBCExecutionContext[] getAllContexts();

    /** Opens a context of its own (a separate connection) for one editor or task. */
    DBCExecutionContext openIsolatedContext(DBRProgressMonitor monitor, String purpose) throws DBException;
}
