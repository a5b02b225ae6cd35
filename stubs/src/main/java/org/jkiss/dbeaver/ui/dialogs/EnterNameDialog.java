/* Stand-in for the host platform's org.jkiss.dbeaver.ui.dialogs.EnterNameDialog: asks for a name. */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

public class EnterNameDialog {

    /** The name entered, or null when the dialog was cancelled. */
    public static String chooseName(Shell parentShell, String title, String value) {
        InputDialog dialog = new InputDialog(parentShell, title, title + ":", value, null);
        return dialog.open() == IDialogConstants.OK_ID ? dialog.getValue() : null;
    }
}
