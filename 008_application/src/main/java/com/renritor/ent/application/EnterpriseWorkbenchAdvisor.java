/*
 * Enterprise workbench advisor that keeps the base startup, lists no excluded preference pages,
 * and gives each new window an EnterpriseWorkbenchWindowAdvisor.
 */
package com.renritor.ent.application;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.jkiss.dbeaver.core.application.ApplicationWorkbenchAdvisor;

public class EnterpriseWorkbenchAdvisor extends ApplicationWorkbenchAdvisor
{
    public EnterpriseWorkbenchAdvisor()
    {
    }

    @Override
    public void postStartup()
    {
        super.postStartup();
    }

    @Override
    protected String[] getExcludedPreferencePageIds() {
        // Empty array, so no page IDs are listed for exclusion.
        return new String[0];
    }

    /**
     * Called for each workbench window, so each window gets its own advisor.
     */
    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new EnterpriseWorkbenchWindowAdvisor(configurer);
    }

}
