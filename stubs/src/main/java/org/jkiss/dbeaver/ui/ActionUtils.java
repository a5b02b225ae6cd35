// Stand-in for the host platform's action helpers.
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;

public class ActionUtils {

    public static IContributionItem makeActionContribution(IAction action, boolean showText) {
        ActionContributionItem item = new ActionContributionItem(action);
        if (showText) {
            item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        }
        return item;
    }
}
