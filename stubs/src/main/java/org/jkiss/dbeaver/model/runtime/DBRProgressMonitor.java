// Stand-in for the host platform's progress monitor (org.jkiss.dbeaver.model.runtime.DBRProgressMonitor).
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;

public interface DBRProgressMonitor {
    void subTask(String name);

    boolean isCanceled();

    void startBlock(DBRBlockingObject object, String taskName);

    void endBlock();

    IProgressMonitor getNestedMonitor();

    void beginTask(String name, int totalWork);

    void worked(int work);

    void done();
}
