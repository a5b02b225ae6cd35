/*
 * Builds the SWT form for picking an Azure authentication type and entering its client id, secret,
 * tenant id, client certificate and certificate password, and moves those values between the form
 * and an auth property map. createControl must run first to create the widgets. loadSettings or
 * loadGeneralAuthSettings then fills the type combo and fields, and changeAuthType shows only the
 * fields the chosen type uses. saveSettings or saveGeneralAuthSettings writes "azure.*" keys back,
 * with null for fields the current type does not use. Edits to any field set isSettingsChanged,
 * and a later saveSettings then clears cached Azure credentials from the connection configuration.
 */
package com.renritor.ui.auth.azure;

import com.renritor.net.auth.azure.AuthModelAzureAbstract;
import com.renritor.net.auth.azure.AuthModelAzureGroup;
import com.renritor.net.auth.azure.AzureAuthType;
import com.renritor.ui.auth.cloud.AuthModelCloudConfigurator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.ConfigurationFileSelector;
import org.jkiss.dbeaver.ui.controls.TextWithOpen;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFile;
import org.jkiss.dbeaver.utils.HelpUtils;
import org.jkiss.utils.CommonUtils;

public class AuthModelAzureConfigurator extends AuthModelCloudConfigurator {

    /**
     * Key given to HelpUtils.getHelpExternalReference to resolve the page that the details link
     * opens.
     */
    private static final String AZURE_CLOUD_EXPLORER_LINK = "Azure-Cloud-Explorer";

    /**
     * Set by edits that go through the wrapped change listener and reset by loadSettings; if it is
     * true at save time, saveSettings clears the cached Azure credentials and resets it.
     */
    private boolean isSettingsChanged = false;

    private Label tenantIdLabel;
    private Text tenantIdText;

    private Label clientIdLabel;
    private Text clientIdText;

    private Label clientSecretLabel;
    private Text clientSecretText;

    private Label clientCertificateLabel;
    private TextWithOpen clientCertificateText;

    private Label clientCertificatePasswordLabel;
    private Text clientCertificatePasswordText;

    /**
     * Created only when createControl receives an AuthModelAzureGroup; otherwise both stay null,
     * and loadSettings and saveSettings skip them.
     */
    private Text groupText;
    private Button legacyTokenCheckbox;

    private Label authTypeLabel;
    private Composite authTypeGroup;
    private Combo authTypeCombo;
    /**
     * Kept parallel to the combo items, so index i in this list is the type whose title is combo
     * item i; initAuthTypes rebuilds both together so that a selection index maps back to a type.
     */
    private final List<AzureAuthType> authTypes = new ArrayList<>();
    /**
     * Stays WEB_APPLICATION after loading when the stored "azure.auth-type" is missing or unknown
     * and that type is offered.
     */
    private AzureAuthType curAuthType = AzureAuthType.WEB_APPLICATION;
    /**
     * When true, getSupportedAuthTypes offers only CLIENT_SECRET and CLIENT_CERTIFICATE and
     * isForceSaveCredentials returns true; it must be set before initAuthTypes runs for the combo
     * to reflect it.
     */
    private boolean staticCredentials;

    public void setStaticCredentials(boolean staticCredentials) {
        this.staticCredentials = staticCredentials;
    }

    protected boolean isForceSaveCredentials() {
        return staticCredentials;
    }

    @Override
    public void createControl(Composite authPanel, DBAAuthModel<?> object, Runnable externalPropertyChangeListener) {
        // Wraps the caller's listener so that each field edit also marks the settings as changed;
        // every listener registered below goes through this wrapper.
        Runnable propertyChangeListener = () -> {
            externalPropertyChangeListener.run();
            isSettingsChanged = true;
        };

        // Auth type
        authTypeLabel = UIUtils.createControlLabel(authPanel, AuthModelAzureMessages.configurator_control_label_credentials);
        authTypeGroup = UIUtils.createComposite(authPanel, 2);
        authTypeGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        authTypeCombo = new Combo(authTypeGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        authTypeCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        authTypeCombo.setToolTipText(AuthModelAzureMessages.configurator_tip_credentials);
        authTypeCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // Relies on initAuthTypes having filled authTypes and the combo in the same order, so
            // the selection index picks the matching type.
            AzureAuthType ct = authTypes.get(authTypeCombo.getSelectionIndex());
            changeAuthType(ct);
            propertyChangeListener.run();
        }));
        Link azureCredDocsLink = new Link(authTypeGroup, SWT.NONE);
        azureCredDocsLink.setText(UIUtils.makeAnchor(AuthModelAzureMessages.configurator_link_details));
        azureCredDocsLink.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            ShellUtils.launchProgram(HelpUtils.getHelpExternalReference(AZURE_CLOUD_EXPLORER_LINK));
        }));
        azureCredDocsLink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        // Settings group
        // Client ID
        clientIdLabel = UIUtils.createControlLabel(authPanel, AuthModelAzureMessages.configurator_control_label_client_id);
        clientIdText = new Text(authPanel, SWT.BORDER);
        clientIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        clientIdText.setMessage(AuthModelAzureMessages.configurator_control_label_client_id_message);
        clientIdText.addModifyListener(e -> propertyChangeListener.run());

        // Client Secret
        clientSecretLabel = UIUtils.createControlLabel(authPanel, AuthModelAzureMessages.configurator_control_label_client_secret);
        // SWT.PASSWORD masks the typed secret.
        clientSecretText = new Text(authPanel, SWT.BORDER | SWT.PASSWORD);
        clientSecretText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        clientSecretText.setMessage(AuthModelAzureMessages.configurator_control_label_client_secret_message);
        clientSecretText.addModifyListener(e -> propertyChangeListener.run());

        // Tenant ID
        tenantIdLabel = UIUtils.createControlLabel(authPanel, AuthModelAzureMessages.configurator_control_label_tenant_id);
        tenantIdText = new Text(authPanel, SWT.BORDER);
        tenantIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        tenantIdText.setMessage(AuthModelAzureMessages.configurator_control_label_tenant_id_message);
        tenantIdText.addModifyListener(e -> propertyChangeListener.run());

        // Client Certificate
        clientCertificateLabel = UIUtils.createControlLabel(
            authPanel,
            AuthModelAzureMessages.configurator_control_label_client_cert
        );
        // The certificate input differs by workbench mode, so it is built in a helper rather than
        // inline.
        clientCertificateText = createClientCertificateText(authPanel, propertyChangeListener);

        // Client Certificate Password
        clientCertificatePasswordLabel = UIUtils.createControlLabel(
            authPanel,
            AuthModelAzureMessages.configurator_control_label_client_cert_password
        );
        clientCertificatePasswordText = new Text(authPanel, SWT.BORDER | SWT.PASSWORD);
        clientCertificatePasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        clientCertificatePasswordText.setMessage(AuthModelAzureMessages.configurator_control_label_client_cert_password_message);
        clientCertificatePasswordText.addModifyListener(e -> propertyChangeListener.run());

        // Only the group auth model gets the AD group field and the legacy-token checkbox, which
        // spans two columns.
        if (object instanceof AuthModelAzureGroup) {
            groupText = UIUtils.createLabelText(
                authPanel,
                AuthModelAzureMessages.configurator_control_label_text_AD_group,
                null,
                SWT.BORDER
            );
            groupText.setMessage(AuthModelAzureMessages.configurator_control_label_AD_group_message);
            groupText.addModifyListener(e -> propertyChangeListener.run());
            legacyTokenCheckbox = UIUtils.createCheckbox(
                authPanel,
                AuthModelAzureMessages.configurator_control_label_checkbox_legacy_token,
                null,
                false,
                2
            );
            legacyTokenCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> propertyChangeListener.run()));
        }

        // Hook for subclasses to add more fields to the same panel; the Key Vault configurator
        // adds its vault-name field here.
        createCloudConfig(authPanel);
    }

    /**
     * Creates the client certificate input: a read-only configuration file selector in distributed mode,
     * a local file chooser otherwise.
     *
     * @param authPanel                 auth panel
     * @param propertyChangeListener    property change listener
     * @return                          control holding the certificate
     */
    private TextWithOpen createClientCertificateText(Composite authPanel, Runnable propertyChangeListener) {
        TextWithOpen certificateControl;
        // In distributed mode the certificate text is made read-only, so it changes only through
        // the selector; saving then stores it under "azure.client-certificate-value" rather than
        // the local path key.
        if (DBWorkbench.isDistributed()) {
            certificateControl = new ConfigurationFileSelector(
                authPanel,
                AuthModelAzureMessages.configurator_control_label_client_cert,
                new String[]{ "*", "*.pem", "*.crt", "*.pfx" },
                true,
                true);
            certificateControl.getTextControl().setEditable(false);
        } else {
            certificateControl = new TextWithOpenFile(
                authPanel,
                AuthModelAzureMessages.configurator_control_label_client_cert,
                new String[]{ "*", "*.pem", "*.crt", "*.pfx" },
                false
            );
        }
        certificateControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Listens on the inner text control so certificate edits feed the same change listener as
        // the other fields.
        certificateControl.getTextControl().addModifyListener(e -> propertyChangeListener.run());

        return certificateControl;
    }

    /**
     * Every type change goes through here, so field visibility always follows curAuthType.
     */
    private void changeAuthType(AzureAuthType authType) {
        this.curAuthType = authType;
        updateSettingsVisibility();
    }

    public AzureAuthType getCurrentAuthType() {
        return curAuthType;
    }

    /**
     * Returns false only when the certificate type is selected, the secret field exists and the
     * certificate text is empty; for example CLIENT_CERTIFICATE with an empty path gives false,
     * while CLIENT_SECRET gives true whatever the fields hold.
     */
    public boolean isComplete() {
        return !isCertificateUsed() || clientSecretText == null || CommonUtils.isNotEmpty(clientCertificateText.getText());
    }

    /**
     * The type selector is hidden when isCloudProvided is set; client id and tenant id show when
     * the type requires client info, the secret only for CLIENT_SECRET, and the certificate and
     * its password only for CLIENT_CERTIFICATE.
     */
    private void updateSettingsVisibility() {
        UIUtils.setControlVisible(authTypeLabel, !isCloudProvided);
        UIUtils.setControlVisible(authTypeGroup, !isCloudProvided);

        boolean requiresClientInfo = curAuthType.requiresClientInfo();
        UIUtils.setControlVisible(clientIdLabel, requiresClientInfo);
        UIUtils.setControlVisible(clientIdText, requiresClientInfo);
        UIUtils.setControlVisible(clientSecretLabel, isSecretUsed());
        UIUtils.setControlVisible(clientSecretText, isSecretUsed());
        UIUtils.setControlVisible(tenantIdLabel, requiresClientInfo);
        UIUtils.setControlVisible(tenantIdText, requiresClientInfo);
        UIUtils.setControlVisible(clientCertificateLabel, isCertificateUsed());
        // Hides the whole panel of the certificate control, not just its text box.
        UIUtils.setControlVisible(clientCertificateText.getPanel(), isCertificateUsed());
        UIUtils.setControlVisible(clientCertificatePasswordLabel, isCertificateUsed());
        UIUtils.setControlVisible(clientCertificatePasswordText, isCertificateUsed());

        // Layout and resize are deferred with asyncExec so they run after the current event, then
        // the shell is resized to fit the rows that were just shown or hidden.
        UIUtils.asyncExec(() -> {
            authTypeGroup.getShell().layout(true, true);
            UIUtils.resizeShell(authTypeGroup.getShell());
        });
    }

    private boolean isCertificateUsed() {
        return curAuthType == AzureAuthType.CLIENT_CERTIFICATE;
    }

    private boolean isSecretUsed() {
        return curAuthType == AzureAuthType.CLIENT_SECRET;
    }

    public void initAuthTypes() {
        // Both lists are cleared together to keep their indices aligned; this must run before
        // anything selects a combo item by index.
        authTypeCombo.removeAll();
        authTypes.clear();
        for (AzureAuthType ct : getSupportedAuthTypes()) {
            authTypes.add(ct);
            authTypeCombo.add(ct.getTitle());
        }
    }

    /**
     * Static credentials give two types; a distributed workbench gives every AzureAuthType; a
     * desktop workbench gives all of them except SESSION_CREDENTIALS.
     */
    private AzureAuthType[] getSupportedAuthTypes() {
        if (staticCredentials) {
            return new AzureAuthType[]{
                AzureAuthType.CLIENT_SECRET,
                AzureAuthType.CLIENT_CERTIFICATE,
            };
        }

        if (DBWorkbench.isDistributed()) {
            return AzureAuthType.values();
        } else {
            return Arrays.stream(AzureAuthType.values())
                .filter(at -> at != AzureAuthType.SESSION_CREDENTIALS)
                .toArray(AzureAuthType[]::new);
        }
    }

    public void updateControls() {

    }

    @Override
    public void loadSettings(DBPDataSourceContainer dataSource) {
        super.loadSettings(dataSource);

        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        // A null auth property map from the configuration becomes an empty map here.
        Map<String, String> authProperties = new LinkedHashMap<>();
        if (configuration.getAuthProperties() != null) {
            authProperties.putAll(configuration.getAuthProperties());
        }

        // Passing false keeps the auth type combo enabled.
        loadGeneralAuthSettings(false, authProperties);

        if (groupText != null) {
            groupText.setText(CommonUtils.notEmpty(dataSource.getConnectionConfiguration().getAuthProperty("azureGroup")));
        }
        if (legacyTokenCheckbox != null) {
            // A missing or non-"true" value leaves the checkbox unchecked.
            legacyTokenCheckbox.setSelection(Boolean.parseBoolean(CommonUtils.notEmpty(
                dataSource.getConnectionConfiguration().getAuthProperty("legacyToken"))));
        }

        // Reset after filling the fields because SWT setText fires the modify listeners, which
        // would otherwise count loaded values as user edits.
        isSettingsChanged = false;
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        final Map<String, String> props = new LinkedHashMap<>();
        saveGeneralAuthSettings(props);

        DBPConnectionConfiguration connectionConfiguration = dataSource.getConnectionConfiguration();
        // Replaces the auth properties with the new map, whose keys may hold null values for
        // unused fields.
        connectionConfiguration.setAuthProperties(props);

        if (groupText != null) {
            String group = groupText.getText();
            // An empty group is stored as null.
            if (group.isEmpty()) {
                group = null;
            }
            connectionConfiguration.setAuthProperty("azureGroup", group);
        }
        if (legacyTokenCheckbox != null) {
            boolean checked = legacyTokenCheckbox.getSelection();
            connectionConfiguration.setAuthProperty("legacyToken", String.valueOf(checked));
        }

        dataSource.setSavePassword(true);

        // Cached credentials are cleared only if something was edited since the last load or save,
        // so an unchanged save keeps them.
        if (isSettingsChanged) {
            AuthModelAzureAbstract.clearAzureCredentialsFromContext(connectionConfiguration);
            isSettingsChanged = false;
        }
    }

    /**
     * initAuthTypes must run before the indexOf lookup below. A missing or unknown
     * "azure.auth-type" keeps the current type, which is WEB_APPLICATION by default; a type that is
     * not offered (that default with static credentials) gives way to the first offered type.
     */
    public void loadGeneralAuthSettings(boolean isDefaultConfig, Map<String, String> authProperties) {
        // isDefaultConfig only disables the combo; both callers in this code pass false.
        authTypeCombo.setEnabled(!isDefaultConfig);
        initAuthTypes();
        // For example "CLIENT_SECRET" yields CLIENT_SECRET, while null or an unrecognised name
        // keeps the current curAuthType.
        curAuthType = CommonUtils.valueOf(
            AzureAuthType.class,
            authProperties.get("azure.auth-type"),
            curAuthType);
        if (!authTypes.contains(curAuthType)) {
            curAuthType = authTypes.get(0);
        }
        // The index is valid because the check above guarantees curAuthType is in authTypes.
        authTypeCombo.select(authTypes.indexOf(curAuthType));

        // The text fields are created in createControl; this check guards calls made before it.
        if (clientIdText != null) {
            clientIdText.setText(CommonUtils.notEmpty(
                authProperties.get("azure.client-id")));
            clientSecretText.setText(CommonUtils.notEmpty(
                authProperties.get("azure.client-secret")));
            tenantIdText.setText(CommonUtils.notEmpty(
                authProperties.get("azure.tenant-id")));
            clientCertificatePasswordText.setText(CommonUtils.notEmpty(
                authProperties.get("azure.client-certificate-password")));
            if (clientCertificateText != null) {
                // Distributed mode reads the certificate from the value key and desktop mode from
                // the path key; saveGeneralAuthSettings makes the same choice, so a save and
                // reload round-trips.
                String certPropName = DBWorkbench.isDistributed() ?
                    "azure.client-certificate-value" :
                    "azure.client-certificate-path";
                clientCertificateText.setText(CommonUtils.notEmpty(authProperties.get(certPropName)));
            }
        }

        // Runs after the fields are filled, so the visibility matches the loaded type.
        changeAuthType(this.curAuthType);
    }

    public void saveGeneralAuthSettings(Map<String, String> props) {
        // Stored as the enum constant name, which CommonUtils.valueOf reads back on load.
        props.put("azure.auth-type", curAuthType.name());
        // Fields the current type does not use are written as null; for example, after switching
        // from CLIENT_SECRET to CLIENT_CERTIFICATE, "azure.client-secret" is saved as null even if
        // the field still holds text.
        boolean notRequiresClientInfo = !curAuthType.requiresClientInfo();

        if (clientIdText != null) {
            String clientID = clientIdText.getText();
            if (clientID.isEmpty() || notRequiresClientInfo) {
                clientID = null;
            }
            props.put("azure.client-id", clientID);
        }
        if (tenantIdText != null) {
            String tenantID = tenantIdText.getText();
            if (tenantID.isEmpty() || notRequiresClientInfo) {
                tenantID = null;
            }
            props.put("azure.tenant-id", tenantID);
        }

        if (clientSecretText != null) {
            String clientSecret = clientSecretText.getText();
            if (clientSecret.isEmpty() || !isSecretUsed()) {
                clientSecret = null;
            }
            props.put("azure.client-secret", clientSecret);
        }

        if (clientCertificateText != null) {
            String clientCertificate = clientCertificateText.getText();
            if (clientCertificate.isEmpty() || !isCertificateUsed()) {
                clientCertificate = null;
            }

            // Only one certificate key is written per mode, matching the key read on load.
            String certPropName = DBWorkbench.isDistributed() ?
                "azure.client-certificate-value" :
                "azure.client-certificate-path";
            props.put(certPropName, clientCertificate);
        }

        if (clientCertificatePasswordText != null) {
            String clientCertificatePassword = clientCertificatePasswordText.getText();
            if (clientCertificatePassword.isEmpty() || !isCertificateUsed()) {
                clientCertificatePassword = null;
            }
            props.put("azure.client-certificate-password", clientCertificatePassword);
        }
    }

}
