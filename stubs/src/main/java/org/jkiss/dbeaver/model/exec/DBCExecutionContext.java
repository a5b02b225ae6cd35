// Stand-in for the host platform's execution context (org.jkiss.dbeaver.model.exec.DBCExecutionContext).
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

    String getContextName();

    DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task);

    default DBSInstance getOwnerInstance() {
        return getDataSource().getDefaultInstance();
    }

    default boolean isConnected() {
        return true;
    }

    /** Throws when the connection is lost; the host's keep-alive calls it. */
    default void checkContextAlive(DBRProgressMonitor monitor) throws DBException {
    }

    /** The host calls this after a lost connection; a context that cannot reconnect reports itself alive. */
    default InvalidateResult invalidateContext(DBRProgressMonitor monitor, boolean closeOnFailure) throws DBException {
        return InvalidateResult.ALIVE;
    }

    /** The current catalog/schema; by default the data source's selected default object. */
    default DBCExecutionContextDefaults<?, ?> getContextDefaults() {
        return new ObjectSelectorDefaults(getDataSource());
    }

    void close();
}
