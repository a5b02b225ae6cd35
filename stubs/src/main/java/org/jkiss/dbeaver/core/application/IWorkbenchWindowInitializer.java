// Stand-in for the host platform's workbench window initializer hook, run by ApplicationWorkbenchWindowAdvisor.
package org.jkiss.dbeaver.core.application;

import org.eclipse.ui.IWorkbenchWindow;

public interface IWorkbenchWindowInitializer {

    void initializeWorkbenchWindow(IWorkbenchWindow window);
}
