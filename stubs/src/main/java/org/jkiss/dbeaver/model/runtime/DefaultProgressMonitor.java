/* Stand-in for the host platform's DefaultProgressMonitor: a DBRProgressMonitor over an Eclipse monitor. */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class DefaultProgressMonitor implements DBRProgressMonitor {
    private final IProgressMonitor nested;

    public DefaultProgressMonitor(IProgressMonitor nested) {
        this.nested = nested == null ? new NullProgressMonitor() : nested;
    }

    @Override
    public IProgressMonitor getNestedMonitor() {
        return nested;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        nested.beginTask(name, totalWork);
    }

    @Override
    public void subTask(String name) {
        nested.subTask(name);
    }

    @Override
    public void worked(int work) {
        nested.worked(work);
    }

    @Override
    public void done() {
        nested.done();
    }

    @Override
    public boolean isCanceled() {
        return nested.isCanceled();
    }
}
