// Stand-in for the host platform's application (org.jkiss.dbeaver.core.application.DBeaverApplication):
// hands the program arguments to the registered command-line handlers, then runs the workbench.
package org.jkiss.dbeaver.core.application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.model.app.DBASecureStorage;

public class DBeaverApplication implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        DBeaverCommandLine.handleCommandLine((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
        Display display = PlatformUI.createDisplay();
        try {
            int rc = PlatformUI.createAndRunWorkbench(display, createWorkbenchAdvisor());
            return rc == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    @Override
    public void stop() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        IWorkbench workbench = PlatformUI.getWorkbench();
        Display display = workbench.getDisplay();
        display.syncExec(() -> {
            if (!display.isDisposed()) {
                workbench.close();
            }
        });
    }

    protected ApplicationWorkbenchAdvisor createWorkbenchAdvisor() {
        return new ApplicationWorkbenchAdvisor();
    }

    /**
     * Throws here; the host platform's application returns its secure storage.
     */
    public DBASecureStorage getSecureStorage() {
        throw new UnsupportedOperationException("The host platform's own secure storage is not part of this stand-in");
    }
}
