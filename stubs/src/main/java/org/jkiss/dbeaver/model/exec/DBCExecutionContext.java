// Stand-in for the host platform's execution context (one physical connection).
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;

public interface DBCExecutionContext {

    enum InvalidateResult {
        CONNECTED,
        RECONNECTED,
        ALIVE,
        ERROR
    }

    DBPDataSource getDataSource();

    DBSInstance getOwnerInstance();

    boolean isConnected();

    DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task);

    void checkContextAlive(DBRProgressMonitor monitor) throws DBException;

    InvalidateResult invalidateContext(DBRProgressMonitor monitor, boolean closeOnFailure) throws DBException;

    void close();
}
