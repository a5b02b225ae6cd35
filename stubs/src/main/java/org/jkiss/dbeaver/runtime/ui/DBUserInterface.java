// Stand-in for the host platform's DBUserInterface: error messages go to the platform UI.
package org.jkiss.dbeaver.runtime.ui;

import org.jkiss.dbeaver.runtime.DBWorkbench;

public class DBUserInterface {
    private static final DBUserInterface INSTANCE = new DBUserInterface();

    public static DBUserInterface getInstance() {
        return INSTANCE;
    }

    public void showError(String title, String message) {
        showError(title, message, null);
    }

    public void showError(String title, String message, Throwable error) {
        DBWorkbench.getPlatformUI().showError(title, message, error);
    }
}
