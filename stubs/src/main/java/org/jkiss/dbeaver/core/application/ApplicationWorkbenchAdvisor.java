// Stand-in for the host platform's workbench advisor (org.jkiss.dbeaver.core.application.ApplicationWorkbenchAdvisor).
package org.jkiss.dbeaver.core.application;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    public static final String PERSPECTIVE_ID = "org.jkiss.dbeaver.core.perspective";

    @Override
    public String getInitialWindowPerspectiveId() {
        return PERSPECTIVE_ID;
    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    @Override
    public void postStartup() {
        super.postStartup();
        PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
        for (String pageId : getExcludedPreferencePageIds()) {
            pm.remove(pageId);
        }
    }

    /**
     * Empty in this stub, so postStartup removes no page; the host platform's advisor removes
     * several Eclipse preference pages.
     */
    protected String[] getExcludedPreferencePageIds() {
        return new String[0];
    }
}
