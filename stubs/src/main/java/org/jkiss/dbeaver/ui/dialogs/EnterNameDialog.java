// Stand-in for the host platform's name prompt (org.jkiss.dbeaver.ui.dialogs.EnterNameDialog).
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.swt.widgets.Composite;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class EnterNameDialog extends InputDialog {
    public EnterNameDialog(Shell parent, String title) {
        this(parent, title, "");
    }

    public EnterNameDialog(Shell parent, String title, String value) {
        super(parent, title, title, value, null);
    }

    public static String chooseName(Shell parent, String title) {
        return chooseName(parent, title, "");
    }

    /** The name entered, starting from the given value, or null when cancelled. */
    public static String chooseName(Shell parent, String title, String value) {
        EnterNameDialog dialog = new EnterNameDialog(parent, title, value);
        return dialog.open() == Window.OK ? dialog.getValue() : null;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        return (Composite) super.createDialogArea(parent);
    }

    public String getResult() {
        return getValue();
    }
}
