/*
 * Dialog for managing the auth profiles of a project, optionally narrowed to one driver, with the
 * editing done by an embedded AuthProfileManagerDialogPage. The page reports changes through a
 * callback that keeps the OK button's enabled state in step with the page's completeness. Edits
 * are written only when OK is pressed.
 */
package com.renritor.ui.auth.profile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.access.DBAAuthProfile;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

public class AuthProfileManagerDialog extends BaseDialog {
    private AuthProfileManagerDialogPage managerPage;

    AuthProfileManagerDialog(@NotNull Shell parentShell, @NotNull DBPProject project, @Nullable DBPDriver driver, @Nullable DBAAuthProfile selectedProfile) {
        // With a driver, its name is appended in parentheses to the title and its icon is used;
        // without one, the plain title and no icon.
        super(parentShell, AuthModelProfileMessages.manager_profile_title + (driver == null ? "" : " (" + driver.getName() + ")"), driver == null ? null : driver.getIcon());
        // updateButtons is handed to the page as its change callback, so the OK button reacts to
        // every edit.
        managerPage = new AuthProfileManagerDialogPage(project, driver, selectedProfile, this::updateButtons);
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        return UIUtils.getDialogSettings("DBeaver.AuthProfileManagerDialog");
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite dialogArea = super.createDialogArea(parent);
        managerPage.createControl(dialogArea);
        return dialogArea;
    }

    private void updateButtons() {
        // The update is queued to run later on the UI thread, so the OK state is set after the
        // current event has finished.
        UIUtils.asyncExec(() -> getButton(IDialogConstants.OK_ID).setEnabled(managerPage.isComplete()));
    }

    @Override
    protected void okPressed() {
        // Changes are saved before super.okPressed closes the dialog, so open() returns OK_ID only
        // after the save, and the configurator relies on that to reload its list.
        managerPage.saveProfileChanges();
        super.okPressed();
    }

}
