// Stand-in for the host platform's base session: user sessions are logged to the query manager.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRBlockingObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractSession implements DBCSession, DBRBlockingObject {
    private final DBRProgressMonitor monitor;
    private final DBCExecutionPurpose purpose;
    private final String title;

    public AbstractSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle) {
        this.monitor = monitor;
        this.purpose = purpose;
        this.title = taskTitle;
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    @Override
    public boolean isLoggingEnabled() {
        return purpose.isUser();
    }

    @Override
    public void close() {
    }
}
