/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPDataSource (an open connection). */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSource extends DBPObject {

    DBPDataSourceContainer getContainer();

    DBCExecutionContext getDefaultContext(boolean meta);

    DBCExecutionContext openIsolatedContext(DBRProgressMonitor monitor, String purpose) throws DBException;

    void shutdown(DBRProgressMonitor monitor);
}
