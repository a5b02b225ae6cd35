/* Stand-in for the host platform's DBPPlatformUI: error reporting to the user. */
package org.jkiss.dbeaver.model.app;

import org.eclipse.core.runtime.IStatus;

public interface DBPPlatformUI {
    void showError(String title, String message, Throwable error);

    void showError(String title, String message, IStatus status);
}
