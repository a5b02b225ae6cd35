/*
 * Lets the user browse, create, rename, delete and configure the authentication profiles of one
 * project, optionally narrowed to those applicable to a given driver. Profiles are read from the
 * project's data source registry into a working list, shown in a table, and edited through a name
 * field and an AuthModelSelector. The selector loads from and saves into a scratch
 * DataSourceDescriptor, and the selected profile is synced with it whenever the selection changes.
 * Nothing reaches the registry until saveProfileChanges runs, which first captures the visible
 * edits, then applies deletions, updates, secrets and a config flush.
 */
package com.renritor.ui.auth.profile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.access.DBAAuthProfile;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPAuthModelDescriptor;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDataSourceProviderRegistry;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;
import org.jkiss.dbeaver.ui.dialogs.EnterNameDialog;
import org.jkiss.dbeaver.ui.dialogs.connection.AuthModelSelector;
import org.jkiss.utils.ArrayUtils;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.SecurityUtils;

class AuthProfileManagerDialogPage extends DialogPage {
    private final DBPProject projectMeta;
    private final DBPDriver driver;
    /**
     * Only the id is kept, because loadProfiles builds new profile objects and must find the match
     * among them by id rather than by identity.
     */
    private final String selectedProfileId;
    /**
     * Invoked after every edit that can change completeness, so the owner can re-query isComplete.
     */
    private final Runnable changeListener;
    private Table profilesTable;
    private DBAAuthProfile selectedProfile;

    private Text profileNameText;
    private AuthModelSelector modelSelector;

    /**
     * Scratch holder that the model selector reads settings from and writes them into. It stands
     * in for a connection so the selector can be reused for profiles.
     */
    private final DataSourceDescriptor fakeDataSource;
    private Composite profileConfigPanel;
    /**
     * Holds the enable states saved when the config panel was disabled for "no selection". It is
     * non-null only while the panel is disabled.
     */
    private ControlEnableState configEnableState;
    private List<DBAAuthProfile> authProfiles;
    /**
     * Profiles removed in the UI, kept until saveChanges removes them from the registry.
     */
    private final List<DBAAuthProfile> deletedProfiles = new ArrayList<>();
    private ToolItem deleteToolItem;

    public AuthProfileManagerDialogPage(
        @NotNull DBPProject project,
        @Nullable DBPDriver driver,
        @Nullable DBAAuthProfile selectedProfile,
        @NotNull Runnable changeListener
    ) {
        this.projectMeta = project;
        this.driver = driver;
        this.selectedProfileId = selectedProfile == null ? null : selectedProfile.getProfileId();
        this.changeListener = changeListener;

        // A descriptor needs a driver, so the NULL_DRIVER placeholder is used when the page is not
        // tied to one.
        final DBPDriver actualDriver = driver == null ? DriverDescriptor.NULL_DRIVER : driver;

        final DBPConnectionConfiguration conConfig = new DBPConnectionConfiguration();
        this.fakeDataSource = new DataSourceDescriptor(
            projectMeta.getDataSourceRegistry(),
            DataSourceDescriptor.generateNewId(actualDriver), actualDriver, conConfig);
    }

    @Override
    public void createControl(Composite dialogArea) {
        final Composite composite = UIUtils.createComposite(dialogArea, 1);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        CustomSashForm divider = UIUtils.createPartDivider(
            null,
            composite,
            SWT.HORIZONTAL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 700;
        divider.setLayoutData(gd);

        Composite profilesGroup = UIUtils.createComposite(divider, 1);
        profilesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        createProfilesTable(profilesGroup);
        createProfilesToolBar(profilesGroup);

        profileConfigPanel = UIUtils.createComposite(divider, 2);
        gd = new GridData(GridData.FILL_BOTH);
        profileConfigPanel.setLayoutData(gd);

        // Renames are applied live to both the table row and the in-memory profile, so switching
        // rows does not lose them.
        profileNameText = UIUtils.createLabelText(profileConfigPanel, AuthModelProfileMessages.manager_profile_name_label, null, SWT.BORDER);
        profileNameText.addModifyListener(e -> {
            if (selectedProfile != null) {
                String newName = profileNameText.getText();
                TableItem item = getProfileItem(selectedProfile);
                if (item != null) {
                    item.setText(newName);
                }
                selectedProfile.setProfileName(newName);
            }
            updateCompletion();
        });

        modelSelector = new AuthModelSelector(
            profileConfigPanel,
            null,
            () -> {
                // Refresh profile list - profile model changed
                refreshActiveProfileModel();
                updateCompletion();
            },
            false,
            DBPConnectionEditIntention.DEFAULT);
        // Hides the "profile" model, so a profile cannot itself be set to authenticate through a
        // profile.
        modelSelector.setModelFiler(model -> !model.getId().equals("profile"));
        // A model change is vetoed when connections already using this profile have drivers that
        // do not support the new model.
        modelSelector.setModelChangeFilter(model -> validateModelPossible(model));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        modelSelector.setLayoutData(gd);

        // Splits the divider roughly 30/70 between the profile list and the config panel.
        divider.setWeights(new int[]{300, 700});

        // Must run after the table, toolbar and selector exist, because it fills the table,
        // enables deleteToolItem and pushes the selected profile into the selector.
        loadProfiles();

        setControl(composite);
    }

    private void createProfilesTable(Composite profilesGroup) {
        profilesTable = new Table(profilesGroup, SWT.SINGLE | SWT.FULL_SELECTION);
        profilesTable.setHeaderVisible(true);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.minimumWidth = 150;
        gd.heightHint = 200;
        profilesTable.setLayoutData(gd);

        profilesTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                deleteToolItem.setEnabled(profilesTable.getSelectionIndex() >= 0);
                // Save previous profile changes
                saveActiveProfileSettings();
                TableItem[] selection = profilesTable.getSelection();
                if (ArrayUtils.isEmpty(selection)) {
                    selectedProfile = null;
                } else {
                    selectedProfile = (DBAAuthProfile) selection[0].getData();
                }
                showProfileConfig();
            }
        });
        UIUtils.createTableColumn(profilesTable, SWT.LEFT, "Profile");
        UIUtils.createTableColumn(profilesTable, SWT.RIGHT, "Model");
        UIUtils.executeOnResize(profilesTable, () -> UIUtils.packColumns(profilesTable, true));
    }

    private void createProfilesToolBar(Composite profilesGroup) {
        ToolBar toolbar = new ToolBar(profilesGroup, SWT.RIGHT | SWT.FLAT | SWT.HORIZONTAL);

        UIUtils.createToolItem(
            toolbar,
            "Create", "Create new profile",
            UIIcon.ROW_ADD,
            new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    String profileName = "";
                    // Keeps prompting, prefilled with the last entry, until the name is unique in
                    // the working list. For example, typing "dev" when "dev" exists shows an error
                    // and asks again. A blank or cancelled entry aborts the creation.
                    for (;;) {
                        profileName = EnterNameDialog.chooseName(
                            getShell(),
                            "Profile name", profileName);
                        if (CommonUtils.isEmptyTrimmed(profileName)) {
                            return;
                        }
                        if (authProfiles.stream().map(DBAAuthProfile::getProfileName).noneMatch(profileName::equals)) {
                            break;
                        }
                        UIUtils.showMessageBox(getShell(), "Wrong profile name", "Profile '" + profileName + "' already exist in project '" + projectMeta.getName() + "'", SWT.ICON_ERROR);
                    }
                    DBAAuthProfile newProfile = new DBAAuthProfile(projectMeta);
                    // Each new profile gets a fresh unique id, which connections use to reference
                    // it through the "profile-id" auth property.
                    newProfile.setProfileId(SecurityUtils.generateUniqueId());
                    newProfile.setProfileName(profileName);

                    TableItem item = new TableItem(profilesTable, SWT.NONE);
                    item.setText(newProfile.getProfileName());
                    item.setData(newProfile);
                    authProfiles.add(newProfile);
                    // Save previous profile changes
                    saveActiveProfileSettings();
                    selectedProfile = newProfile;
                    profilesTable.select(profilesTable.getItemCount() - 1);
                    showProfileConfig();
                    deleteToolItem.setEnabled(profilesTable.getSelectionIndex() >= 0);
                }
            });

        deleteToolItem = UIUtils.createToolItem(
            toolbar,
            "Delete", "Delete profile",
            UIIcon.ROW_DELETE,
            new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (selectedProfile != null) {
                        List<? extends DBPDataSourceContainer> usedBy = getDataSourcesByProfile(selectedProfile);
                        // A profile referenced by any connection cannot be deleted, and the
                        // message lists every such connection, one per line.
                        if (!usedBy.isEmpty()) {
                            UIUtils.showMessageBox(getShell(), "Can't delete profile", "Authentication profile '" + selectedProfile.getProfileName() + "' used by " + usedBy.size() + " connections:\n\t" +
                                usedBy.stream().map(DBPNamedObject::getName).collect(Collectors.joining("\n\t")),
                                SWT.ICON_ERROR);
                            return;
                        }
                        if (!UIUtils.confirmAction(getShell(), "Delete profile", "Are you sure you want to delete authentication profile '" + selectedProfile.getProfileName() + "'?")) {
                            return;
                        }
                        // Removal uses the selected row index. This works because the table is
                        // single-select and selectedProfile follows its selection.
                        profilesTable.remove(profilesTable.getSelectionIndex());
                        authProfiles.remove(selectedProfile);
                        // The profile is queued for registry removal and is only deleted when the
                        // changes are saved.
                        deletedProfiles.add(selectedProfile);
                        if (ArrayUtils.isEmpty(profilesTable.getItems())) {
                            selectedProfile = null;
                        } else {
                            // After a deletion the first remaining row becomes the selection, so
                            // the config panel always shows a profile while any are left.
                            profilesTable.select(0);
                            TableItem[] selection = profilesTable.getSelection();
                            if (ArrayUtils.isEmpty(selection)) {
                                selectedProfile = null;
                            } else {
                                selectedProfile = (DBAAuthProfile) selection[0].getData();
                            }
                        }
                        showProfileConfig();
                    } else {
                        UIUtils.showMessageBox(getShell(), "No profile", "Select profile first", SWT.ICON_ERROR);
                    }
                }
            });
        deleteToolItem.setEnabled(false);
    }

    private boolean validateModelPossible(DBPAuthModelDescriptor authModel) {
        // Check that there are no drivers which don't support this auth model
        List<DBPDriver> incompatibleList = new ArrayList<>();
        // Connections are grouped by driver so each driver is checked once. LinkedHashMap keeps
        // the first-seen order for the error message. For example, connections on drivers A, A and
        // B give A→2 and B→1, and if only B lacks the model, the message names just B.
        List<DBPDataSourceContainer> dsList = getDataSourcesByProfile(selectedProfile);
        Map<DBPDriver, List<DBPDataSourceContainer>> driverMap = new LinkedHashMap<>();
        for (DBPDataSourceContainer ds : dsList) {
            driverMap.computeIfAbsent(ds.getDriver(), driver -> new ArrayList<>()).add(ds);
        }
        DBPDataSourceProviderRegistry dspRegistry = DBWorkbench.getPlatform().getDataSourceProviderRegistry();
        for (DBPDriver driver : driverMap.keySet()) {
            List<? extends DBPAuthModelDescriptor> applicableAuthModels = dspRegistry.getApplicableAuthModels(driver);
            if (!applicableAuthModels.contains(authModel)) {
                incompatibleList.add(driver);
            }
        }
        if (!CommonUtils.isEmpty(incompatibleList)) {
            UIUtils.showMessageBox(getShell(), "Can't change profile auth model", "Authentication profile '" + selectedProfile.getProfileName() + "' is used by connection drivers " +
                incompatibleList.stream().map(DBPNamedObject::getName).collect(Collectors.joining(",")) + ".\n" +
                "These drivers don't support authentication model '" + authModel.getName() + "'",
                SWT.ICON_ERROR);
            // Returning false makes the selector reject the model change.
            return false;
        }
        return true;
    }

    private TableItem getProfileItem(DBAAuthProfile profile) {
        for (TableItem item : profilesTable.getItems()) {
            // Compares by identity, since each row's data is the exact profile object held in
            // authProfiles.
            if (item.getData() == profile) {
                return item;
            }
        }
        return null;
    }

    private void updateCompletion() {
        changeListener.run();
    }

    /**
     * With no profiles the page counts as complete. Otherwise the shown profile needs a non-blank
     * name and a complete model selector.
     */
    boolean isComplete() {
        if (!authProfiles.isEmpty()) {
            if (CommonUtils.isEmptyTrimmed(profileNameText.getText()) || !modelSelector.isComplete()) {
                return false;
            }
        }
        return true;
    }

    private void loadProfiles() {
        // The field is reset here, while the local variable below shadows it and holds the
        // registry's list. From that point `this.` marks the working list.
        authProfiles = new ArrayList<>();
        List<DBAAuthProfile> authProfiles = driver == null ?
            projectMeta.getDataSourceRegistry().getAllAuthProfiles() :
            projectMeta.getDataSourceRegistry().getApplicableAuthProfiles(driver);
        for (DBAAuthProfile profile : authProfiles) {
            // Secrets are resolved on the registry profile before the working object is built from
            // it. A read failure is reported and loading continues with the remaining profiles.
            if (projectMeta.isUseSecretStorage()) {
                try {
                    DBSSecretController secretController = DBSSecretController.getProjectSecretController(projectMeta);
                    profile.resolveSecrets(secretController);
                } catch (DBException e) {
                    DBWorkbench.getPlatformUI().showError("Profile read error", "Error reading profile secrets", e);
                }
            }
            DBAAuthProfile profileCopy = new DBAAuthProfile(profile);
            this.authProfiles.add(profileCopy);
            // The profile passed to the constructor is matched by id among the new objects, so its
            // edits land on the working object that will be saved.
            if (profile.getProfileId().equals(selectedProfileId)) {
                selectedProfile = profileCopy;
            }
        }
        // Without a preselected match, the first profile is shown so the panel is not left empty.
        if (selectedProfile == null && !this.authProfiles.isEmpty()) {
            selectedProfile = this.authProfiles.get(0);
        }
        for (DBAAuthProfile profile : this.authProfiles) {
            TableItem profileItem = new TableItem(profilesTable, SWT.NONE);
            profileItem.setText(0, profile.getProfileName());
            DBPAuthModelDescriptor authModel = profile.getAuthModel();
            if (authModel != null) {
                if (authModel.getIcon() != null) {
                    profileItem.setImage(0, DBeaverIcons.getImage(authModel.getIcon()));
                }
                profileItem.setText(1, authModel.getName());
            }
            profileItem.setData(profile);

            // Identity check against the working objects, since selectedProfile was assigned from
            // this list.
            if (selectedProfile == profile) {
                profilesTable.setSelection(profileItem);
            }
        }
        deleteToolItem.setEnabled(selectedProfile != null);
        showProfileConfig();
    }

    /**
     * Copies the selector state into selectedProfile: the selector saves into fakeDataSource, and
     * the auth model id, properties, user, password and save-password flag are then read back from
     * it.
     */
    private void saveActiveProfileSettings() {
        if (selectedProfile == null) {
            return;
        }
        // Save profile from dialog page to local profile object
        modelSelector.saveSettings(fakeDataSource);
        DBPConnectionConfiguration cfg = fakeDataSource.getConnectionConfiguration();
        // Assumes the selector always has a selected model whenever a profile is shown.
        selectedProfile.setAuthModelId(modelSelector.getSelectedAuthModel().getId());
        selectedProfile.setProperties(cfg.getAuthProperties());
        selectedProfile.setUserName(cfg.getUserName());
        selectedProfile.setUserPassword(cfg.getUserPassword());
        selectedProfile.setSavePassword(fakeDataSource.isSavePassword());

        refreshActiveProfileModel();
    }

    /**
     * Updates only the "Model" column and icon of the selected row. If the new model has no icon,
     * the previous image stays.
     */
    private void refreshActiveProfileModel() {
        TableItem profileItem = getProfileItem(selectedProfile);
        if (profileItem != null) {
            DBPAuthModelDescriptor authModel = modelSelector.getSelectedAuthModel();
            if (authModel.getIcon() != null) {
                profileItem.setImage(0, DBeaverIcons.getImage(authModel.getIcon()));
            }
            profileItem.setText(1, authModel.getName());
        }
    }

    private void showProfileConfig() {
        if (selectedProfile != null) {
            profileNameText.setText(selectedProfile.getProfileName());
            // The selected profile's credentials are placed into the scratch data source, because
            // that is where the selector's loadSettings reads them from.
            DBPConnectionConfiguration cfg = fakeDataSource.getConnectionConfiguration();
            cfg.setAuthProperties(selectedProfile.getProperties());
            cfg.setUserName(selectedProfile.getUserName());
            cfg.setUserPassword(selectedProfile.getUserPassword());
            fakeDataSource.setSavePassword(selectedProfile.isSavePassword());
        } else {
            profileNameText.setText("");
        }
        // Disabling saves the current control states so that restore can bring them back once a
        // profile is selected again. Restore runs only if a disable happened before.
        if (selectedProfile != null) {
            if (configEnableState != null) {
                configEnableState.restore();
                configEnableState = null;
            }
        } else {
            configEnableState = ControlEnableState.disable(profileConfigPanel);
        }
        showAuthModel();
    }

    private void showAuthModel() {
        if (selectedProfile == null) {
            modelSelector.clearSettings();
            return;
        }
        DBPAuthModelDescriptor authModel = selectedProfile.getAuthModel();
        // Load new auth model
        // Profile model has "native" as a replacement auth model and config
        modelSelector.loadSettings(fakeDataSource, authModel, "native");
    }

    /**
     * A connection uses a profile when its auth model id is "profile" and its "profile-id" auth
     * property equals the profile's id. A missing property never matches.
     */
    private List<DBPDataSourceContainer> getDataSourcesByProfile(DBAAuthProfile profile) {
        List<DBPDataSourceContainer> result = new ArrayList<>();
        for (DBPDataSourceContainer ds : projectMeta.getDataSourceRegistry().getDataSources()) {
            if ("profile".equals(ds.getConnectionConfiguration().getAuthModelId()) &&
                profile.getProfileId().equals(ds.getConnectionConfiguration().getAuthProperty("profile-id"))) {
                result.add(ds);
            }
        }
        return result;
    }

    private List<DBPDataSourceContainer> getDataSourcesByAuthModel(DBPAuthModelDescriptor model) {
        List<DBPDataSourceContainer> result = new ArrayList<>();
        for (DBPDataSourceContainer ds : projectMeta.getDataSourceRegistry().getDataSources()) {
            if (model.getId().equals(ds.getConnectionConfiguration().getAuthModelId())) {
                result.add(ds);
            }
        }
        return result;
    }

    /**
     * Deletions are applied before updates, and the config is flushed once at the end. If
     * persisting secrets fails, the method returns immediately, so later profiles are not updated
     * and flushConfig is not reached.
     */
    private void saveChanges() {
        for (DBAAuthProfile dp : deletedProfiles) {
            projectMeta.getDataSourceRegistry().removeAuthProfile(dp);
        }
        for (DBAAuthProfile ap : authProfiles) {
            projectMeta.getDataSourceRegistry().updateAuthProfile(ap);
            if (this.projectMeta.isUseSecretStorage()) {
                try {
                    DBSSecretController secretController = DBSSecretController.getProjectSecretController(this.projectMeta);
                    // Save profile secrets
                    ap.persistSecrets(secretController);
                } catch (DBException e) {
                    DBWorkbench.getPlatformUI().showError("Secret save error", "Error saving credentials to secret storage", e);
                    return;
                }
            }
        }
        projectMeta.getDataSourceRegistry().flushConfig();
    }

    public void saveProfileChanges() {
        // Captures the edits currently shown in the selector first, since they are only copied
        // into the profile on selection change or here.
        saveActiveProfileSettings();
        saveChanges();
    }
}
