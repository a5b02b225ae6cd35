/* Stand-in for the host platform's EnterNameDialog: asks for a name. */
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.UIUtils;

public class EnterNameDialog extends Dialog {
    private final String title;
    private final String value;
    private Text nameText;
    private String result;

    public EnterNameDialog(Shell parentShell, String title, String value) {
        super(parentShell);
        this.title = title;
        this.value = value;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(2, false));
        nameText = UIUtils.createLabelText(composite, "Name", value);
        ((GridData) nameText.getLayoutData()).widthHint = 300;
        return composite;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        nameText.setFocus();
        return contents;
    }

    @Override
    protected void okPressed() {
        result = nameText.getText().trim();
        super.okPressed();
    }

    public String getResult() {
        return result;
    }
}
