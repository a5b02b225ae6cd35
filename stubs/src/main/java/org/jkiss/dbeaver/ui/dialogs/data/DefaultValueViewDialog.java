// Stand-in for the host platform's value view dialog (org.jkiss.dbeaver.ui.dialogs.data.DefaultValueViewDialog):
// a dialog showing the value's text, read-only.
package org.jkiss.dbeaver.ui.dialogs.data;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.core.DBeaverUI;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;

/**
 * A JFace dialog, titled with the controller's value name, that shows String.valueOf of the value
 * in a read-only multi-line text. createControl only creates the dialog, and getControl returns
 * its shell.
 */
public class DefaultValueViewDialog extends Dialog implements IValueEditor {
    private final IValueController controller;
    private Text text;

    public DefaultValueViewDialog(IValueController controller) {
        super(DBeaverUI.getActiveWorkbenchShell());
        this.controller = controller;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        getShell().setText(controller.getValueName());
        text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 400;
        gd.heightHint = 200;
        text.setLayoutData(gd);
        primeEditorValue(controller.getValue());
        return area;
    }

    @Override
    public void createControl() {
        create();
    }

    @Override
    public Control getControl() {
        return getShell();
    }

    @Override
    public void primeEditorValue(Object value) {
        text.setText(String.valueOf(value));
    }
}
