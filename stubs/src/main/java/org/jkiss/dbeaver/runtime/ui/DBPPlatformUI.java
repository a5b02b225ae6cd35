/* Stand-in for the host platform's UI services. */
package org.jkiss.dbeaver.runtime.ui;

public interface DBPPlatformUI {

    void showError(String title, String message, Throwable error);
}
