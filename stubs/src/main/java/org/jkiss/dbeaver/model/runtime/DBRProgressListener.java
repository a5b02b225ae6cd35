/* Stand-in for the host platform's DBRProgressListener: told when a background task ends. */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IStatus;

@FunctionalInterface
public interface DBRProgressListener {
    void onTaskFinished(IStatus status);
}
