/* Stand-in for the host platform's org.jkiss.dbeaver.model.runtime.AbstractJob: an Eclipse Job that runs
 * with a host progress monitor and calls canceling() when cancelled. */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractJob extends Job {

    protected AbstractJob(String name) {
        super(name);
    }

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        return run(new VoidProgressMonitor() {
            @Override
            public boolean isCanceled() {
                return monitor.isCanceled();
            }
        });
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);

    @Override
    protected void canceling() {
    }
}
