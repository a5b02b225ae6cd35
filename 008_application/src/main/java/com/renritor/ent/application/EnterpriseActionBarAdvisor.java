/*
 * Action bar advisor for enterprise windows. It keeps the base actions and cool bar, hides the
 * alternate help, and adds an Open Perspective submenu to the Window menu. fillMenuBar relies on
 * the base class having built the Window menu first.
 */
package com.renritor.ent.application;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.jkiss.dbeaver.core.application.ApplicationActionBarAdvisor;

public class EnterpriseActionBarAdvisor extends ApplicationActionBarAdvisor
{
    public EnterpriseActionBarAdvisor(IActionBarConfigurer configurer)
    {
        super(configurer);
    }

    /**
     * Returns false regardless of the base class default.
     */
    @Override
    protected boolean isShowAltHelp() {
        return false;
    }

    /**
     * Delegates unchanged to the base class.
     */
    protected void makeActions(IWorkbenchWindow window)
    {
        super.makeActions(window);
    }

    protected void fillMenuBar(IMenuManager menuBar)
    {
        // Window menu
        super.fillMenuBar(menuBar);
        // This runs only after super.fillMenuBar, which must already have registered the Window
        // menu under M_WINDOW; the cast expects a MenuManager.
        MenuManager windowMenu = (MenuManager)menuBar.find(IWorkbenchActionConstants.M_WINDOW);

        // "Open Perspective" submenu with the perspective shortlist
        MenuManager changePerspMenuMgr = new MenuManager(IDEWorkbenchMessages.Workbench_openPerspective, "openPerspective");
        // Built for the window whose menu bar this is, which need not be active yet.
        IContributionItem changePerspMenuItem = ContributionItemFactory.PERSPECTIVES_SHORTLIST
            .create(getActionBarConfigurer().getWindowConfigurer().getWindow());
        changePerspMenuMgr.add(changePerspMenuItem);
        // JFace insertBefore requires an item with id "perspective" to already be in the Window
        // menu; otherwise it throws IllegalArgumentException.
        windowMenu.insertBefore("perspective", changePerspMenuMgr);
    }

    protected void fillCoolBar(ICoolBarManager coolBar)
    {
        super.fillCoolBar(coolBar);
    }

}
