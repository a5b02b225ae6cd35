/* Stand-in for the host platform's DBWorkbench: access to the running platform. The host creates its
 * platform at start-up; here the program's start code hands in the workspace (setWorkspace). */
package org.jkiss.dbeaver.runtime;


import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPPlatformUI;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class DBWorkbench {
    private static volatile DBPWorkspace workspace;
    private static final DBNModel navigatorModel = new DBNModel();
    private static final DBPPlatformDesktop platform = new DBPPlatformDesktop() {
        @Override
        public DBPWorkspace getWorkspace() {
            return workspace;
        }

        @Override
        public DBNModel getNavigatorModel() {
            return navigatorModel;
        }
    };
    private static volatile DBPPlatformUI platformUI = new DBPPlatformUI() {
        @Override
        public void showError(String title, String message, Throwable error) {
            showError(title, message, GeneralUtils.makeExceptionStatus(error));
        }

        @Override
        public void showError(String title, String message, IStatus status) {
            System.err.println(title + ": " + message + ": " + status.getMessage());
            Display display = Display.getDefault();
            display.syncExec(() -> ErrorDialog.openError(display.getActiveShell(), title, message,
                status.isOK() ? new Status(IStatus.ERROR, status.getPlugin(), status.getMessage()) : status));
        }
    };

    public static DBPPlatformDesktop getPlatform() {
        return platform;
    }

    public static DBPPlatformUI getPlatformUI() {
        return platformUI;
    }

    public static void setWorkspace(DBPWorkspace newWorkspace) {
        workspace = newWorkspace;
    }

    public static void setPlatformUI(DBPPlatformUI newPlatformUI) {
        platformUI = newPlatformUI;
    }
}
