// Stand-in for the host platform's window advisor (org.jkiss.dbeaver.core.application.ApplicationWorkbenchWindowAdvisor):
// lays the window out and, after it opens, runs the workbench window initializers registered
// under the extension point org.jkiss.dbeaver.workbenchWindowInitializer.
package org.jkiss.dbeaver.core.application;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public static final String INITIALIZER_EXTENSION_ID = "org.jkiss.dbeaver.workbenchWindowInitializer";

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }

    @Override
    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize(new Point(1024, 768));
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setShowPerspectiveBar(true);
    }

    @Override
    public void postWindowOpen() {
        super.postWindowOpen();
        if (isRunWorkbenchInitializers()) {
            for (IConfigurationElement ce : Platform.getExtensionRegistry().getConfigurationElementsFor(INITIALIZER_EXTENSION_ID)) {
                try {
                    ((IWorkbenchWindowInitializer) ce.createExecutableExtension("class"))
                        .initializeWorkbenchWindow(getWindowConfigurer().getWindow());
                } catch (CoreException e) {
                    Platform.getLog(getClass()).error("Workbench window initializer failed", e);
                }
            }
        }
    }

    protected boolean isRunWorkbenchInitializers() {
        return true;
    }
}
