// Stand-in for the host platform's base session (org.jkiss.dbeaver.model.impl.AbstractSession).
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRBlockingObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractSession implements DBCSession, DBRBlockingObject {
    private final DBRProgressMonitor monitor;
    private final DBCExecutionPurpose purpose;
    private final String taskTitle;

    public AbstractSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle) {
        this.monitor = monitor;
        this.purpose = purpose;
        this.taskTitle = taskTitle;
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    @Override
    public DBCExecutionPurpose getPurpose() {
        return purpose;
    }

    @Override
    public String getTaskTitle() {
        return taskTitle;
    }

    @Override
    public boolean isLoggingEnabled() {
        return purpose.isUser();
    }

    /** Cancels a running call by interrupting the thread that runs it. */
    @Override
    public void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException {
        if (blockThread != null) {
            blockThread.interrupt();
        }
    }

    @Override
    public void close() {
    }
}
