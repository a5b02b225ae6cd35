// Stand-in for the host platform's UI helper (org.jkiss.dbeaver.core.DBeaverUI): runs code on the UI thread
// of the workbench display and reports errors to the user.
package org.jkiss.dbeaver.core;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DBeaverUI {

    private static final DBeaverUI INSTANCE = new DBeaverUI();

    public static DBeaverUI getInstance() {
        return INSTANCE;
    }

    public static Display getDisplay() {
        return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
    }

    public static void asyncExec(Runnable runnable) {
        getDisplay().asyncExec(runnable);
    }

    public static void syncExec(Runnable runnable) {
        getDisplay().syncExec(runnable);
    }

    public static Shell getActiveWorkbenchShell() {
        if (PlatformUI.isWorkbenchRunning()) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null) {
                return window.getShell();
            }
        }
        return getDisplay().getActiveShell();
    }

    public void showError(String title, String message, Throwable error) {
        System.err.println(title + ": " + message);
        error.printStackTrace();
        syncExec(() -> MessageDialog.openError(getActiveWorkbenchShell(), title, message + "\n" + error.getMessage()));
    }
}
