/* Stand-in for the host platform's org.jkiss.dbeaver.runtime.DBWorkbench: access to the running platform and its UI. */
package org.jkiss.dbeaver.runtime;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.registry.DesktopPlatform;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

public class DBWorkbench {

    private static final Log log = Log.getLog(DBWorkbench.class);
    private static final DesktopPlatform PLATFORM = new DesktopPlatform();

    private static final DBPPlatformUI PLATFORM_UI = (title, message, error) -> {
        log.warn(title + ": " + message, error);
        Display display = Display.getCurrent();
        if (display != null) {
            MessageDialog.openError(display.getActiveShell(), title, message + (error == null ? "" : "\n" + error.getMessage()));
        }
    };

    public static DBPPlatform getPlatform() {
        return PLATFORM;
    }

    public static DBPPlatformUI getPlatformUI() {
        return PLATFORM_UI;
    }

    /** True when the program runs as a server for several users (system property "distributed"). */
    public static boolean isDistributed() {
        return Boolean.getBoolean("distributed");
    }
}
