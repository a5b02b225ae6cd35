// Stand-in for the host platform's action helpers.
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.services.IServiceLocator;

public class ActionUtils {

    /**
     * An item for a registered command. Outside a workbench (no service locator) there are no commands
     * to run, so the item only shows the command, disabled.
     */
    public static IContributionItem makeCommandContribution(IServiceLocator serviceLocator, String commandId, int style) {
        if (serviceLocator != null) {
            return new CommandContributionItem(new CommandContributionItemParameter(serviceLocator, null, commandId, style));
        }
        Action action = new Action(commandId, style == CommandContributionItem.STYLE_CHECK ? Action.AS_CHECK_BOX : Action.AS_PUSH_BUTTON) {
        };
        action.setEnabled(false);
        return new ActionContributionItem(action);
    }

    public static IContributionItem makeActionContribution(IAction action, boolean showText) {
        ActionContributionItem item = new ActionContributionItem(action);
        if (showText) {
            item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        }
        return item;
    }
}
