// Stand-in for the host platform's DBCExecutionContext (an open connection context).
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {
    DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task);
}
