/*
 * Builds an SWT form for how an AWS IAM connection authenticates: the default credential chain, a
 * named profile from the local AWS profile file, or an access/secret key pair. The same form also
 * holds region, SSO, cross-account role and secrets-manager options. createIAMAuthControls lays
 * out the widgets, loadSettings copies the connection's auth properties into them and into
 * curConfigType, and saveSettings writes them back as "iam.*" properties. curConfigType is the
 * shared state that updateIAMSettingsVisibility reads to show or hide each group, and
 * changeAuthType is the path that changes it. The widgets must exist before loadSettings,
 * initAuthTypes or updateControls run, since those dereference most of the fields without null
 * checks.
 */
package com.renritor.ui.auth.iam;

import com.renritor.net.auth.iam.AuthModelIAMAbstract;
import com.renritor.net.auth.iam.IAMAuthType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.auth.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.DatabaseNativeAuthModelConfigurator;
import org.jkiss.dbeaver.ui.internal.UIConnectionMessages;
import org.jkiss.dbeaver.utils.HelpUtils;
import org.jkiss.utils.CommonUtils;

import software.amazon.awssdk.profiles.Profile;
import software.amazon.awssdk.profiles.ProfileFile;
import software.amazon.awssdk.regions.Region;

/**
 * Extends the native auth configurator and works directly on inherited widgets and state such as
 * usernameLabel, usernameText, passwordLabel, passPlaceholder, savePasswordCheck and dataSource.
 * Subclasses customise it through the supported-type list, the password hooks and the empty
 * extra-control hooks.
 */
public class AuthModelIAMConfigurator extends DatabaseNativeAuthModelConfigurator {

    private Label regionLabel;
    private Combo regionCombo;

    private Label authTypeLabel;
    private Composite authTypeGroup;
    private Combo authTypeCombo;
    /**
     * Kept parallel to authTypeCombo's items, so list index i is the type shown at combo index i.
     * initAuthTypes fills both together, and the selection listener and the select calls depend on
     * this alignment.
     */
    private final List<IAMAuthType> authTypes = new ArrayList<>();

    private Label awsAccessKeyLabel;
    private Text awsAccessKeyText;
    private Label awsSecretKeyLabel;
    private Text awsSecretKeyText;
    private Button awsSaveKeysCheck;

    private Label awsProfileNameLabel;
    private Combo awsProfileNameCombo;

    /**
     * Created only in the wide layout to pad the profile row, so it stays null in a two-column
     * grid and is null-checked before use.
     */
    private Control awsProfileFiller;

    private Button iamSSOCheckbox;
    private Link ssoDocsLink;
    private Button use3rdPartyAccessCheckbox;

    private Button useAwsSecretsManagerCheckbox;
    private Label iamAccountIdLabel;

    private Text iamAccountIdText;

    private Label iamRoleNameLabel;

    private Text iamRoleNameText;

    /**
     * Drives visibility, saving and isComplete. It stays DEFAULT until the user picks another type
     * or loadIAMAuthSettings derives one from stored properties.
     */
    protected IAMAuthType curConfigType = IAMAuthType.DEFAULT;
    /**
     * Set by loadSettings from the data source origin. When true, type selection and credential
     * widgets are hidden or disabled.
     */
    protected boolean isCloudProvided;
    private Label authTypeFiller;
    private Text iamSecretNameText;
    private Control iamSecretNameLabel;

    public AuthModelIAMConfigurator() {
    }

    public boolean isCloudProvided() {
        return isCloudProvided;
    }

    public void setCloudProvided(boolean cloudProvided) {
        isCloudProvided = cloudProvided;
    }

    /**
     * Gives the combo entries in display order. Subclasses may override it to offer a different
     * set.
     */
    protected IAMAuthType[] getSupportedAuthTypes() {
        return new IAMAuthType[]{IAMAuthType.DEFAULT, IAMAuthType.PROFILE, IAMAuthType.KEY};
    }

    /**
     * When false, updateIAMSettingsVisibility hides the inherited password label and its
     * placeholder.
     */
    protected boolean isPasswordApplicable() {
        return false;
    }

    /**
     * Gates saveSettings: when this returns false, the data source's save-password flag is always
     * set to false.
     */
    protected boolean isSavePasswordLocally() {
        return true;
    }

    @Override
    public void createControl(Composite parent, Runnable propertyChangeListener) {
        Composite iamGroup = parent;
        {
            Composite authGroup = UIUtils.createComposite(iamGroup, 4);
            GridData authGroupData = new GridData(GridData.FILL_HORIZONTAL);
            authGroupData.horizontalSpan = 2;
            authGroup.setLayoutData(authGroupData);

            createIAMAuthControls(authGroup, propertyChangeListener, true);
        }
    }

    /**
     * In a GridLayout, creation order is visual order, so widgets are added row by row, and in
     * wide mode fillers close a row so the next label starts in column one. With databaseConfig
     * false, the username and region rows are skipped and regionCombo stays null, which later code
     * checks. The method ends by applying visibility for the current type.
     */
    public void createIAMAuthControls(Composite iamGroup, Runnable propertyChangeListener, boolean databaseConfig) {
        // One shared listener that forwards plain selection changes to the caller's callback.
        SelectionAdapter selChangelistener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                propertyChangeListener.run();
            }
        };
        boolean isWide = isWide(iamGroup);

        authTypeLabel = UIUtils.createControlLabel(iamGroup, AuthModelIAMMessages.model_iam_auth_type);
        authTypeGroup = UIUtils.createComposite(iamGroup, 2);
        authTypeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        authTypeCombo = new Combo(authTypeGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        authTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        authTypeCombo.setToolTipText(AuthModelIAMMessages.model_iam_auth_type_tip);
        authTypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The combo index maps straight into authTypes. changeAuthType runs before the
                // callback, so the caller already sees the new curConfigType.
                IAMAuthType ct = authTypes.get(authTypeCombo.getSelectionIndex());
                changeAuthType(ct);
                propertyChangeListener.run();
            }
        });

        Link awsCredDocsLink = new Link(authTypeGroup, SWT.NONE);
        awsCredDocsLink.setText("<a>Details</a>");
        awsCredDocsLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ShellUtils.launchProgram(HelpUtils.getHelpExternalReference("AWS-Credentials"));
            }
        });
        // In a four-column grid the type label and group use two columns, so a two-column filler
        // completes the row.
        if (isWide) {
            authTypeFiller = new Label(iamGroup, SWT.NONE);
            GridData authFillerData = new GridData(GridData.FILL_HORIZONTAL);
            authFillerData.horizontalSpan = 2;
            authTypeFiller.setLayoutData(authFillerData);
        }

        awsProfileNameLabel = UIUtils
            .createControlLabel(iamGroup, AuthModelIAMMessages.model_iam_aws_profile_name);
        awsProfileNameCombo = new Combo(iamGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData profileNameData = new GridData(GridData.FILL_HORIZONTAL);
        awsProfileNameCombo.setLayoutData(profileNameData);
        awsProfileNameCombo.setToolTipText(AuthModelIAMMessages.model_iam_aws_profile_name_tip);
        // The profile names are read from the default AWS profile file once, when the controls are
        // created; nothing in this class refreshes the list afterwards.
        for(Profile profile: ProfileFile.defaultProfileFile().profiles().values()) {
            awsProfileNameCombo.add(profile.name());
        }
        awsProfileNameCombo.addSelectionListener(selChangelistener);

        if (isWide) {
            awsProfileFiller = UIUtils.createEmptyLabel(iamGroup, 2, 1);
        }

        // Hook for subclasses to insert selector rows between the profile row and the
        // database-user rows.
        createExtraIAMAuthSelectors(iamGroup, propertyChangeListener, isWide);

        //  Username+Password is a common part for all configurations
        if (databaseConfig) {
            usernameLabel = UIUtils.createControlLabel(
                iamGroup,
                AuthModelIAMMessages.model_iam_database_username);
            usernameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
            createUserNameControls(iamGroup, propertyChangeListener);
            GridData usernameData = new GridData(GridData.FILL_HORIZONTAL);
            usernameText.setLayoutData(usernameData);
            usernameText.setToolTipText(AuthModelIAMMessages.model_iam_database_username_tip);

            // Region
            regionLabel = new Label(iamGroup, SWT.LEFT);
            regionLabel.setText(AuthModelIAMMessages.model_iam_region + ":");
            usernameData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            regionLabel.setLayoutData(usernameData);
            // Without READ_ONLY this combo is editable, so a region missing from the list can be
            // typed in.
            regionCombo = new Combo(iamGroup, SWT.DROP_DOWN);
            usernameData = new GridData(GridData.FILL_HORIZONTAL);
            regionCombo.setLayoutData(usernameData);
            regionCombo.setToolTipText(AuthModelIAMMessages.model_iam_region_help);
        }

        createPasswordControls(iamGroup, propertyChangeListener);
        // In wide mode the password placeholder spans three columns after its label, which fills
        // the four-column row.
        if (isWide(iamGroup)) {
            ((GridData) passPlaceholder.getLayoutData()).horizontalSpan = 3;
        }

        awsAccessKeyLabel = UIUtils.createControlLabel(iamGroup, AuthModelIAMMessages.model_iam_aws_access_key); //$NON-NLS-1$
        awsAccessKeyText = new Text(iamGroup, SWT.BORDER);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        // The preferred width scales with the font: at a 12-pixel font height the hint is 12 * 15
        // = 180 pixels.
        layoutData.widthHint = UIUtils.getFontHeight(awsAccessKeyText) * 15;
        awsAccessKeyText.setLayoutData(layoutData);
        awsAccessKeyText.setToolTipText(AuthModelIAMMessages.model_iam_aws_access_key_help); //$NON-NLS-1$
        awsAccessKeyText.addModifyListener(e -> propertyChangeListener.run());

        awsSecretKeyLabel = UIUtils.createControlLabel(iamGroup, AuthModelIAMMessages.model_iam_aws_secret_key);
        ((GridData)awsSecretKeyLabel.getLayoutData()).horizontalAlignment = GridData.END;
        awsSecretKeyText = new Text(iamGroup, SWT.BORDER | SWT.PASSWORD);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.widthHint = UIUtils.getFontHeight(awsSecretKeyText) * 15;
        awsSecretKeyText.setLayoutData(layoutData);
        awsSecretKeyText.setToolTipText(AuthModelIAMMessages.model_iam_aws_secret_key_help); //$NON-NLS-1$
        awsSecretKeyText.addModifyListener(e -> propertyChangeListener.run());

        // Starts ticked when no data source is loaded yet or the data source saves passwords. It
        // spans 4 columns in wide mode and 2 otherwise, so it takes a whole row.
        awsSaveKeysCheck = UIUtils.createCheckbox(
            iamGroup,
            "Save credentials locally",
            "Save access/secret keys in local secured storage",
            dataSource == null || dataSource.isSavePassword(),
            isWide ? 4 : 2);
        awsSaveKeysCheck.setToolTipText(UIConnectionMessages.dialog_connection_wizard_final_checkbox_save_password_locally);
        // Toggling it enables or disables the key fields. saveIAMAuthSettings keeps the keys only
        // while this box is ticked.
        awsSaveKeysCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                enableAccessControls();
            }
        });

        createExtraIAMAuthControls(iamGroup, propertyChangeListener, isWide);

        // IAM options
        Composite optionsGroup = UIUtils.createComposite(iamGroup, 2);
        GridData optionsData = new GridData(GridData.FILL_HORIZONTAL);
        optionsData.horizontalSpan = isWide ? 4 : 2;
        optionsGroup.setLayoutData(optionsData);
        iamSSOCheckbox = UIUtils.createCheckbox(
            optionsGroup,
            "Enable SSO",
            "Enable Single Sign On (SSO) authorization using AWS CLI",
            false, 1);
        iamSSOCheckbox.addSelectionListener(selChangelistener);
        ssoDocsLink = new Link(optionsGroup, SWT.NONE);
        ssoDocsLink.setText("<a>Instructions</a>");
        ssoDocsLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ShellUtils.launchProgram(HelpUtils.getHelpExternalReference("AWS-SSO"));
            }
        });

        use3rdPartyAccessCheckbox = UIUtils.createCheckbox(
            optionsGroup,
            AuthModelIAMMessages.model_iam_use_cross_account,
            AuthModelIAMMessages.model_iam_use_cross_account_tip,
            false, 2);
        // Cross-account access shows or hides the account id and role name rows, so visibility is
        // recomputed on each toggle.
        use3rdPartyAccessCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateIAMSettingsVisibility();
            }
        });
        useAwsSecretsManagerCheckbox = UIUtils.createCheckbox(
            optionsGroup,
            AuthModelIAMMessages.model_iam_use_secrets,
            AuthModelIAMMessages.model_iam_use_secrets_tip,
            false, 2);
        // The secrets-manager option shows or hides the secret name row in the same way.
        useAwsSecretsManagerCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateIAMSettingsVisibility();
            }
        });
        // The account id and role name rows are created for every type, and
        // updateIAMSettingsVisibility decides whether they appear.
        iamAccountIdLabel = UIUtils.createControlLabel(iamGroup, AuthModelIAMMessages.model_iam_aws_account_id);
        iamAccountIdText = new Text(iamGroup, SWT.BORDER);
        GridData textData = new GridData(GridData.FILL_HORIZONTAL);
        iamAccountIdText.setLayoutData(textData);
        iamAccountIdText.setToolTipText(AuthModelIAMMessages.model_iam_aws_account_id_tip);

        iamRoleNameLabel = UIUtils.createControlLabel(iamGroup, AuthModelIAMMessages.model_iam_aws_role_name);
        ((GridData)iamRoleNameLabel.getLayoutData()).horizontalAlignment = GridData.END;
        iamRoleNameText = new Text(iamGroup, SWT.BORDER);
        textData = new GridData(GridData.FILL_HORIZONTAL);
        iamRoleNameText.setLayoutData(textData);
        iamRoleNameText.setToolTipText(AuthModelIAMMessages.model_iam_aws_role_name_tip);

        iamSecretNameLabel = UIUtils.createControlLabel(iamGroup, AuthModelIAMMessages.model_iam_aws_secret_name);
        iamSecretNameText = new Text(iamGroup, SWT.BORDER);
        textData = new GridData(GridData.FILL_HORIZONTAL);
        iamSecretNameText.setLayoutData(textData);
        iamSecretNameText.setToolTipText(AuthModelIAMMessages.model_iam_aws_secret_name_tip);

        // Applies visibility for the starting type, which is DEFAULT unless curConfigType was
        // changed earlier.
        changeAuthType(curConfigType);
    }

    /**
     * More than two columns counts as wide: createControl's four-column group is wide, a
     * two-column parent is not. The parent must have a GridLayout, or the cast fails.
     */
    public boolean isWide(Composite iamGroup) {
        GridLayout gl = (GridLayout)iamGroup.getLayout();
        if (gl.numColumns > 2) {
            return true;
        }
        return false;
    }

    /**
     * Empty hook for subclasses. It receives the same grid, callback and width mode as the
     * built-in rows.
     */
    protected void createExtraIAMAuthSelectors(Composite iamGroup, Runnable propertyChangeListener, boolean isWide) {
    }

    /**
     * Empty hook for subclasses, called after the key rows and before the IAM options group.
     */
    protected void createExtraIAMAuthControls(Composite iamGroup, Runnable propertyChangeListener, boolean isWide) {
    }

    /**
     * Both key fields follow the save-keys checkbox, so keys are editable only while they would be
     * stored.
     */
    private void enableAccessControls() {
        awsAccessKeyText.setEnabled(awsSaveKeysCheck.getSelection());
        awsSecretKeyText.setEnabled(awsSaveKeysCheck.getSelection());
    }

    /**
     * The type is stored first because updateIAMSettingsVisibility reads curConfigType.
     */
    private void changeAuthType(IAMAuthType ct) {
        curConfigType = ct;
        updateIAMSettingsVisibility();
    }

    /**
     * Recomputes each group's visibility from isCloudProvided, curConfigType, the option
     * checkboxes and whether dataSource is set, then re-lays out the shell. For example, a local
     * connection with type PROFILE shows the profile row and hides the key rows.
     */
    protected void updateIAMSettingsVisibility() {
        UIUtils.setControlVisible(authTypeLabel, !isCloudProvided);
        UIUtils.setControlVisible(authTypeGroup, !isCloudProvided);
        if (authTypeFiller != null) {
            UIUtils.setControlVisible(authTypeFiller, !isCloudProvided);
        }

        if (passwordLabel != null) {
            boolean isPasswordVisible = isPasswordApplicable();
            UIUtils.setControlVisible(passwordLabel, isPasswordVisible);
            UIUtils.setControlVisible(passPlaceholder, isPasswordVisible);
        }

        // Key rows appear only for a local connection with type KEY.
        boolean akVisible = !isCloudProvided && curConfigType == IAMAuthType.KEY;
        UIUtils.setControlVisible(awsAccessKeyLabel, akVisible);
        UIUtils.setControlVisible(awsAccessKeyText, akVisible);
        UIUtils.setControlVisible(awsSecretKeyLabel, akVisible);
        UIUtils.setControlVisible(awsSecretKeyText, akVisible);
        UIUtils.setControlVisible(awsSaveKeysCheck, akVisible);
        boolean pnVisible = !isCloudProvided && curConfigType == IAMAuthType.PROFILE;
        UIUtils.setControlVisible(awsProfileNameLabel, pnVisible);
        UIUtils.setControlVisible(awsProfileNameCombo, pnVisible);
        if (awsProfileFiller != null) {
            UIUtils.setControlVisible(awsProfileFiller, pnVisible);
        }

        updateExtraIAMSettingsVisibility();

        boolean ssoVisible = !isCloudProvided && curConfigType.isSupportsSSO();
        UIUtils.setControlVisible(iamSSOCheckbox, ssoVisible);
        UIUtils.setControlVisible(ssoDocsLink, ssoVisible);

        UIUtils.setControlVisible(use3rdPartyAccessCheckbox, !isCloudProvided && curConfigType.isSupportsAssumeRole());
        // Unlike its neighbours, this checkbox ignores isCloudProvided and depends only on a
        // loaded data source and a type that supports assume-role.
        UIUtils.setControlVisible(useAwsSecretsManagerCheckbox, dataSource != null && curConfigType.isSupportsAssumeRole());
        // All three conditions must hold: a local connection, a type that supports assume-role,
        // and cross-account access ticked. Otherwise the account id and role name rows are hidden.
        boolean accountIdEnabled = !isCloudProvided && curConfigType.isSupportsAssumeRole() && use3rdPartyAccessCheckbox.getSelection();
        UIUtils.setControlVisible(iamAccountIdLabel, accountIdEnabled);
        UIUtils.setControlVisible(iamAccountIdText, accountIdEnabled);
        UIUtils.setControlVisible(iamRoleNameLabel, accountIdEnabled);
        UIUtils.setControlVisible(iamRoleNameText, accountIdEnabled);

        boolean secretsEnabled = dataSource != null && useAwsSecretsManagerCheckbox.getSelection();
        UIUtils.setControlVisible(iamSecretNameLabel, secretsEnabled);
        UIUtils.setControlVisible(iamSecretNameText, secretsEnabled);

        // Hidden controls change the grid, so the whole shell is re-laid out with all descendants
        // and then resized to fit.
        awsAccessKeyText.getShell().layout(true, true);
        UIUtils.resizeShell(awsAccessKeyText.getShell());
    }

    /**
     * Reads the checkbox directly, so this needs createIAMAuthControls to have run first.
     */
    public boolean isSSOEnabled() {
        return iamSSOCheckbox.getSelection();
    }



    // IAM control update

    protected void updateExtraIAMSettingsVisibility() {
    }

    @Override
    public void loadSettings(DBPDataSourceContainer dataSource) {
        super.loadSettings(dataSource);

        // The auth types must be filled in before authTypeCombo.select below selects from them.
        initAuthTypes();

        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();

        // Any origin type other than "local" counts as cloud-provided.
        this.isCloudProvided = !"local".equals(dataSource.getOrigin().getType());

        // Database user
        {
            DBAAuthModel authModel = configuration.getAuthModel();
            // The username and region rows are hidden when the auth model is not an AWS IAM model
            // or does not support a database user. Layout then runs two levels up because the rows
            // sit in a nested composite.
            if (!(authModel instanceof AuthModelIAMAbstract) || !((AuthModelIAMAbstract) authModel).supportsDatabaseUser()) {
                // No database user
                if (usernameLabel != null) {
                    UIUtils.setControlVisible(usernameLabel, false);
                    UIUtils.setControlVisible(usernameText, false);
                    UIUtils.setControlVisible(regionLabel, false);
                    UIUtils.setControlVisible(regionCombo, false);
                    usernameLabel.getParent().getParent().layout(true, true);
                }
            }
        }

        // The region combo exists only with the database settings; it is filled on the first load.
        if (regionCombo != null && regionCombo.getItemCount() == 0) {
            for (String r : getPublicRegions()) {
                regionCombo.add(r);
            }
        }
        if (regionCombo != null && !CommonUtils.isEmpty(configuration.getAuthProperty("iam.region"))) {
            regionCombo.setText(CommonUtils.notEmpty(configuration.getAuthProperty("iam.region")));
        }

        // The properties are copied into a new map, so the fallback entries added below go into
        // that copy.
        Map<String, String> authProperties = new LinkedHashMap<>();
        if (configuration.getAuthProperties() != null) {
            authProperties.putAll(configuration.getAuthProperties());
        }
        // A stored username of exactly 20 characters is taken as the access key when no key is
        // stored. For example, a 20-character username becomes iam.aws_access_key, while a
        // 19-character one is ignored.
        if (!authProperties.containsKey("iam.aws_access_key") && !CommonUtils.isEmpty(configuration.getUserName())) {
            String username = configuration.getUserName();
            if (username.length() == 20) {
                // Looks like AWS access key
                authProperties.put("iam.aws_access_key", username);
            }

        }
        // The same fallback applies to the password: only a value of exactly 40 characters fills
        // iam.aws_secret_key.
        if (!authProperties.containsKey("iam.aws_secret_key") && !CommonUtils.isEmpty(configuration.getUserPassword())) {
            String password = configuration.getUserPassword();
            if (password.length() == 40) {
                // Looks like AWS secret key
                authProperties.put("iam.aws_secret_key", password);
            }

        }

        // This sets curConfigType and the text fields but not the combo selection, which is
        // synchronised just below.
        loadIAMAuthSettings(authProperties);

        // The presence of the key alone ticks the checkbox, even when its value is empty.
        if (authProperties.containsKey("iam.aws_secret_name")) {
            useAwsSecretsManagerCheckbox.setSelection(true);
            iamSecretNameText.setText(authProperties.get("iam.aws_secret_name"));
        }

        // The index comes from the list that initAuthTypes just rebuilt, so it matches the combo's
        // items.
        authTypeCombo.select(authTypes.indexOf(curConfigType));
        awsSaveKeysCheck.setSelection(dataSource.isSavePassword());

        updateIAMSettingsVisibility();

        // For a cloud-provided connection the loaded values stay on screen but cannot be edited.
        authTypeCombo.setEnabled(!isCloudProvided);

        awsAccessKeyText.setEnabled(!isCloudProvided);
        awsSecretKeyText.setEnabled(!isCloudProvided);
        if (regionCombo != null) {
            regionCombo.setEnabled(!isCloudProvided);
        }
        awsProfileNameCombo.setEnabled(!isCloudProvided);
        use3rdPartyAccessCheckbox.setEnabled(!isCloudProvided);
        iamAccountIdText.setEnabled(!isCloudProvided);
        iamRoleNameText.setEnabled(!isCloudProvided);

        // For a local connection the key fields then follow the save-keys checkbox; for a
        // cloud-provided one they stay disabled.
        if (!isCloudProvided) {
            enableAccessControls();
        }
    }

    /**
     * Clears both the combo and the list before refilling them in the same order, so repeated
     * calls do not duplicate entries.
     */
    public void initAuthTypes() {
        authTypeCombo.removeAll();
        authTypes.clear();
        for (IAMAuthType ct : getSupportedAuthTypes()) {
            authTypes.add(ct);
            authTypeCombo.add(ct.getTitle());
        }
    }

    @NotNull
    public static List<String> getPublicRegions() {
        return Region.regions().stream()
            .map(Region::id)
            .filter(r -> !r.startsWith("aws") && !r.contains("-iso") && !r.contains("-gov"))
            .sorted()
            .collect(Collectors.toList());
    }

    /**
     * Picks the type as DEFAULT when iam.use_default_aws is true and KEY otherwise, then switches
     * to PROFILE whenever iam.profile_name is non-empty. So {use_default_aws=true,
     * profile_name=dev} gives PROFILE. Missing keys give empty text and unticked boxes.
     */
    public void loadIAMAuthSettings(Map<String, String> authProperties) {
        if (CommonUtils.getBoolean(authProperties.get("iam.use_default_aws"), false)) {
            this.curConfigType = IAMAuthType.DEFAULT;
        } else {
            this.curConfigType = IAMAuthType.KEY;
        }
        if (!CommonUtils.isEmpty(CommonUtils.toString(authProperties.get("iam.profile_name")))) {
            this.curConfigType = IAMAuthType.PROFILE;
        }
        awsAccessKeyText.setText(CommonUtils.notEmpty(authProperties.get("iam.aws_access_key")));
        awsSecretKeyText.setText(CommonUtils.notEmpty(authProperties.get("iam.aws_secret_key")));
        awsProfileNameCombo.setText(CommonUtils.notEmpty(authProperties.get("iam.profile_name")));
        iamAccountIdText.setText(CommonUtils.notEmpty(authProperties.get("iam.account_id")));
        iamRoleNameText.setText(CommonUtils.notEmpty(authProperties.get("iam.role_name")));
        iamSSOCheckbox.setSelection(CommonUtils.getBoolean(authProperties.get("iam.sso_over_cli"), false));
        use3rdPartyAccessCheckbox.setSelection(CommonUtils.getBoolean(authProperties.get("iam.cross_account_access"), false));
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        super.saveSettings(dataSource);

        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();

        Map<String, String> props = new LinkedHashMap<>();
        if (regionCombo != null) {
            props.put("iam.region", regionCombo.getText());
        }

        saveIAMAuthSettings(props);

        configuration.setAuthProperties(props);

        // The password is saved only when the subclass allows it and either the shown keys
        // checkbox or the inherited save-password checkbox is ticked. getVisible is the checkbox's
        // own state, which holds before the window shows.
        dataSource.setSavePassword(isSavePasswordLocally() &&
            (awsSaveKeysCheck.getVisible() && awsSaveKeysCheck.getSelection() ||
                savePasswordCheck != null && savePasswordCheck.getSelection()));
    }

    /**
     * Writes into the caller's map, so the remove calls matter when the map already holds entries.
     * Keys are kept only for type KEY with saving ticked, and the profile name only for PROFILE.
     * Account id, role name and the boolean flags are always written, even when their rows are
     * hidden. For example, type PROFILE yields a profile name and use_default_aws=false, with no
     * key entries.
     */
    public void saveIAMAuthSettings(Map<String, String> props) {
        // Keys
        if (curConfigType == IAMAuthType.KEY && awsSaveKeysCheck.getSelection()) {
            props.put("iam.aws_access_key", awsAccessKeyText.getText());
            props.put("iam.aws_secret_key", awsSecretKeyText.getText());
        } else {
            props.remove("iam.aws_access_key");
            props.remove("iam.aws_secret_key");
        }
        if (curConfigType == IAMAuthType.PROFILE) {
            props.put("iam.profile_name", awsProfileNameCombo.getText());
        } else {
            props.remove("iam.profile_name");
        }
        props.put("iam.use_default_aws", String.valueOf(curConfigType == IAMAuthType.DEFAULT));
        if (useAwsSecretsManagerCheckbox.getSelection()) {
            props.put("iam.aws_secret_name", iamSecretNameText.getText());
        } else {
            props.remove("iam.aws_secret_name");
        }
        props.put("iam.account_id", iamAccountIdText.getText());
        props.put("iam.role_name", iamRoleNameText.getText());

        props.put("iam.sso_over_cli", String.valueOf(iamSSOCheckbox.getSelection()));
        props.put("iam.cross_account_access", String.valueOf(use3rdPartyAccessCheckbox.getSelection()));
    }

    @Override
    public void resetSettings(DBPDataSourceContainer dataSource) {

    }

    /**
     * Types KEY and DEFAULT are complete at once. PROFILE needs a selected profile in the combo,
     * and any other type, such as one a subclass adds, returns false.
     */
    public boolean isComplete() {

        if (IAMAuthType.KEY == curConfigType){
        	return true;
        }
        if (IAMAuthType.DEFAULT == curConfigType){
        	return true;
        }
        if (IAMAuthType.PROFILE == curConfigType){
        	if (awsProfileNameCombo.getSelectionIndex() >= 0 ) {
        		return true;
        	}
        }
        return false;
    }
    
    /**
     * Re-synchronises the combo and visibility with curConfigType, for example after
     * loadIAMAuthSettings has been called directly.
     */
    public void updateControls() {
        authTypeCombo.select(authTypes.indexOf(curConfigType));
        changeAuthType(curConfigType);
    }
}
