// Stand-in for the host platform's progress monitor (org.jkiss.dbeaver.model.runtime.DBRProgressMonitor).
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {
    void subTask(String name);

    boolean isCanceled();

    void startBlock(DBRBlockingObject object, String taskName);

    void endBlock();
}
