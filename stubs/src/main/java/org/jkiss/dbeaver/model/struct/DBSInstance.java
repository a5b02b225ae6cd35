// Stand-in for the host platform's server instance (org.jkiss.dbeaver.model.struct.DBSInstance).
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSInstance extends DBSObject {
    DBCExecutionContext getDefaultContext(boolean meta);

    DBCExecutionContext[] getAllContexts();

    DBCExecutionContext openIsolatedContext(DBRProgressMonitor monitor, String purpose) throws DBException;

    void shutdown(DBRProgressMonitor monitor);
}
