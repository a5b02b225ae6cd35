package com.renritor.ee.runtime.ui;

import com.renritor.ee.runtime.core.DBeaverEnterpriseLM;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.lm.LMLicenseManager;

/**
 * Licence check of the enterprise application's UI.
 */
public class DBeaverEnterpriseUI {

    /** How long the "no licence" message waits for the user before it closes by itself. */
    private static final int MESSAGE_TIMEOUT_MS = Integer.getInteger("renritor.license.messageTimeoutMs", 15000);

    /**
     * True if the licence manager accepts a licence. Otherwise tells the user that no valid licence
     * was found and returns false.
     */
    public static boolean checkLicense(Shell shell) {
        if (DBeaverEnterpriseLM.hasLicense()) {
            return true;
        }
        String path = LMLicenseManager.getLicensePath();
        String message = path == null
            ? "No valid license was found."
            : "No valid license was found in " + path + ".";
        System.err.println("License check: " + message);
        MessageDialog dialog = new MessageDialog(shell, "License", null, message, MessageDialog.ERROR, 0, IDialogConstants.CLOSE_LABEL);
        shell.getDisplay().timerExec(MESSAGE_TIMEOUT_MS, dialog::close);
        dialog.open();
        return false;
    }
}
