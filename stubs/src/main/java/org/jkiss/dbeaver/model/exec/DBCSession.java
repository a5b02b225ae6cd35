// Stand-in for the host platform's session (org.jkiss.dbeaver.model.exec.DBCSession).
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCSession extends AutoCloseable {
    DBCExecutionContext getExecutionContext();

    DBPDataSource getDataSource();

    DBRProgressMonitor getProgressMonitor();

    String getTaskTitle();

    DBCExecutionPurpose getPurpose();

    boolean isLoggingEnabled();

    /**
     * In this stub a default that always throws, unlike the host platform, where each session
     * implements statement preparation.
     */
    default DBCStatement prepareStatement(DBCStatementType type, String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        throw new DBCException("Statements are not supported in " + getDataSource().getClass().getSimpleName());
    }

    @Override
    void close();
}
