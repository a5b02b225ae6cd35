/* Stand-in for the host platform's org.jkiss.dbeaver.ui.dialogs.BaseDialog: a resizable JFace dialog with a title and icon. */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.ui.DBeaverIcons;

public class BaseDialog extends Dialog {

    private final String title;
    private final DBPImage icon;

    public BaseDialog(Shell parentShell, String title, DBPImage icon) {
        super(parentShell);
        this.title = title;
        this.icon = icon;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
        if (icon != null) {
            shell.setImage(DBeaverIcons.getImage(icon));
        }
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        return (Composite) super.createDialogArea(parent);
    }
}
