/* Stand-in for the host platform's UIUtils: SWT and workbench helpers. */
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class UIUtils {

    public static int showMessageBox(Shell shell, String title, String info, int messageType) {
        MessageBox messageBox = new MessageBox(shell, messageType | SWT.OK);
        messageBox.setText(title);
        messageBox.setMessage(info);
        return messageBox.open();
    }
}
