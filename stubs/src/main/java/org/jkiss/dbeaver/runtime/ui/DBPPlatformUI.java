/* Stand-in for the host platform's UI services. */
package org.jkiss.dbeaver.runtime.ui;

import org.eclipse.core.runtime.IStatus;

public interface DBPPlatformUI {

    void showError(String title, String message, Throwable error);

    default void showError(String title, String message, IStatus status) {
        showError(title, message, status.getException() != null ? status.getException() : new Exception(status.getMessage()));
    }
}
