// Stand-in for the host platform's action bar advisor (org.jkiss.dbeaver.core.application.ApplicationActionBarAdvisor):
// the main menu bar with File, Window (holding the "perspective" submenu) and Help.
package org.jkiss.dbeaver.core.application;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    private IWorkbenchAction quitAction;
    private IWorkbenchAction preferencesAction;
    private IWorkbenchAction resetPerspectiveAction;
    private IWorkbenchAction savePerspectiveAction;
    private IWorkbenchAction aboutAction;
    private IWorkbenchAction helpContentsAction;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    protected boolean isShowAltHelp() {
        return true;
    }

    @Override
    protected void makeActions(IWorkbenchWindow window) {
        register(quitAction = ActionFactory.QUIT.create(window));
        register(preferencesAction = ActionFactory.PREFERENCES.create(window));
        register(resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window));
        register(savePerspectiveAction = ActionFactory.SAVE_PERSPECTIVE.create(window));
        register(aboutAction = ActionFactory.ABOUT.create(window));
        register(helpContentsAction = ActionFactory.HELP_CONTENTS.create(window));
    }

    /**
     * Builds only File, Window and Help here; the host platform's menu bar also carries menus such
     * as Edit, Search and Database.
     */
    @Override
    protected void fillMenuBar(IMenuManager menuBar) {
        MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
        fileMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        fileMenu.add(quitAction);

        MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
        MenuManager perspectiveMenu = new MenuManager("&Perspective", "perspective");
        perspectiveMenu.add(savePerspectiveAction);
        perspectiveMenu.add(resetPerspectiveAction);
        windowMenu.add(perspectiveMenu);
        windowMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        windowMenu.add(preferencesAction);

        MenuManager helpMenu = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);
        if (isShowAltHelp()) {
            helpMenu.add(helpContentsAction);
        }
        helpMenu.add(aboutAction);

        menuBar.add(fileMenu);
        menuBar.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        menuBar.add(windowMenu);
        menuBar.add(helpMenu);
    }
}
