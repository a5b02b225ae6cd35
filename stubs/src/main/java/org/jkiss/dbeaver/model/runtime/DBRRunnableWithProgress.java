/* Stand-in for the host platform's DBRRunnableWithProgress: a task run with a progress monitor. */
package org.jkiss.dbeaver.model.runtime;

import java.lang.reflect.InvocationTargetException;

@FunctionalInterface
public interface DBRRunnableWithProgress {
    void run(DBRProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
