// Stand-in for the host platform's name prompt (org.jkiss.dbeaver.ui.dialogs.EnterNameDialog).
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class EnterNameDialog extends InputDialog {
    public EnterNameDialog(Shell parent, String title) {
        super(parent, title, title, "", null);
    }

    public static String chooseName(Shell parent, String title) {
        EnterNameDialog dialog = new EnterNameDialog(parent, title);
        return dialog.open() == Window.OK ? dialog.getValue() : null;
    }
}
