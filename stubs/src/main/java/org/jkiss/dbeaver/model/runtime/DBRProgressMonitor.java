/* Stand-in for the host platform's DBRProgressMonitor: progress and cancel of a long task. */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;

public interface DBRProgressMonitor {
    IProgressMonitor getNestedMonitor();

    void beginTask(String name, int totalWork);

    void subTask(String name);

    void worked(int work);

    void done();

    boolean isCanceled();
}
