/* Stand-in for the host platform's org.jkiss.dbeaver.model.exec.DBCExecutionContext (one connection of a data source). */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {

    String getContextName();

    DBPDataSource getDataSource();

    boolean isConnected();

    DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task);

    void close();
}
