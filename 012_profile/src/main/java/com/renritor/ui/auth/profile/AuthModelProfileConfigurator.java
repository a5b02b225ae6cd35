/*
 * Lets a connection choose a saved auth profile from a read-only drop-down and stores the chosen
 * profile's ID under the "profile-id" auth property. createControl builds the combo and a button
 * that opens the profile manager, and loadSettings must run after it because it fills that combo
 * through refreshAuthProfiles. The combo items are added in the same order as the authProfiles
 * list, so a selection index maps straight to a profile. In credentials-only mode only an info
 * label is shown, and loading, saving and the completeness check skip their work.
 */
package com.renritor.ui.auth.profile;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthProfile;
import org.jkiss.dbeaver.model.connection.DBPAuthModelDescriptor;
import org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention;
import org.jkiss.dbeaver.ui.AbstractObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class AuthModelProfileConfigurator extends AbstractObjectPropertyConfigurator<Object, DBPDataSourceContainer> {

    private static final Log log = Log.getLog(AuthModelProfileConfigurator.class);

    private DBPDataSourceContainer dataSource;
    private Combo profilesCombo;
    private DBAAuthProfile activeProfile;
    private List<DBAAuthProfile> authProfiles;

    @Override
    public void createControl(@NotNull Composite parent, Object object, @NotNull Runnable propertyChangeListener) {
        // In credentials-only mode no combo is created and profilesCombo stays null, which is why
        // the other methods test the same intention before touching it.
        if (getEditIntention() == DBPConnectionEditIntention.CREDENTIALS_ONLY) {
            UIUtils.createInfoLabel(parent, "DBeaver preconfigured auth configuration cannot be edited", GridData.FILL_BOTH, 1);
            return;
        }
        Composite profileGroup = parent;

        UIUtils.createControlLabel(profileGroup, AuthModelProfileMessages.profile_name_label);
        Composite controlsGroup = UIUtils.createComposite(profileGroup, 2);
        controlsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        profilesCombo = new Combo(controlsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        profilesCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        profilesCombo.setToolTipText(AuthModelProfileMessages.profile_name_tip);
        profilesCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The selection index equals the position in authProfiles because
                // refreshAuthProfiles adds one combo item per list entry, in list order.
                activeProfile = authProfiles.get(profilesCombo.getSelectionIndex());
                propertyChangeListener.run();
            }
        });
        UIUtils.createDialogButton(controlsGroup, AuthModelProfileMessages.manage_profiles_label, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The list is reloaded only when the manager dialog closes with OK, since that
                // dialog saves profile changes only on OK.
                if (openProfileManager()) {
                    refreshAuthProfiles();
                }
            }
        });
    }

    @Override
    public void loadSettings(@NotNull DBPDataSourceContainer dataSource) {
        if (getEditIntention() == DBPConnectionEditIntention.CREDENTIALS_ONLY) {
            return;
        }
        this.dataSource = dataSource;
        // A missing or empty ID leaves activeProfile unchanged, so nothing is preselected unless a
        // profile was already chosen.
        String activeProfileID = dataSource.getConnectionConfiguration().getAuthProperty("profile-id");
        if (!CommonUtils.isEmpty(activeProfileID)) {
            activeProfile = dataSource.getProject().getDataSourceRegistry().getAuthProfile(activeProfileID);
        }

        refreshAuthProfiles();
    }

    private void refreshAuthProfiles() {
        // Only the ID is kept, so after the applicable list is reloaded the active profile is
        // looked up in the registry again rather than reusing the old object.
        String prevActiveProfile = activeProfile == null ? null : activeProfile.getProfileId();
        authProfiles = dataSource.getProject().getDataSourceRegistry().getApplicableAuthProfiles(dataSource.getDriver());
        activeProfile = prevActiveProfile == null ? null : dataSource.getProject().getDataSourceRegistry().getAuthProfile(prevActiveProfile);

        profilesCombo.removeAll();
        for (DBAAuthProfile profile : authProfiles) {
            DBPAuthModelDescriptor authModel = profile.getAuthModel();
            String profileName = profile.getProfileName();
            if (authModel != null) {
                profileName += " (" + authModel.getName() + ")";
            }
            profilesCombo.add(profileName);
            // This is a reference comparison, so an item is selected only when the registry lookup
            // returned the same object as the list entry. If nothing matches, no item is selected
            // and isComplete returns false. A profile "Prod" with auth model "LDAP" is shown as
            // "Prod (LDAP)".
            if (profile == activeProfile) {
                profilesCombo.select(profilesCombo.getItemCount() - 1);
            }
        }

    }


    @Override
    public void saveSettings(@NotNull DBPDataSourceContainer dataSource) {
        if (getEditIntention() == DBPConnectionEditIntention.CREDENTIALS_ONLY) {
            return;
        }
        // With no profile chosen, null is written for the property.
        dataSource.getConnectionConfiguration().setAuthProperty("profile-id", activeProfile == null ? null : activeProfile.getProfileId());
    }

    @Override
    public void resetSettings(@NotNull DBPDataSourceContainer dataSource) {

    }

    @Override
    public boolean isComplete() {
        if (getEditIntention() == DBPConnectionEditIntention.CREDENTIALS_ONLY) {
            return true;
        }
        // Selection index is -1 until the user picks an item or refreshAuthProfiles matches the
        // active profile.
        if (profilesCombo.getSelectionIndex() >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the dialog is closed with OK.
     */
    private boolean openProfileManager() {
        AuthProfileManagerDialog dialog = new AuthProfileManagerDialog(
            profilesCombo.getShell(),
            dataSource.getProject(),
            dataSource.getDriver(),
            activeProfile);
        if (dialog.open() == IDialogConstants.OK_ID) {
            return true;
        }
        return false;
    }

}
