/*
 * Builds the Kerberos section of a connection dialog, fills it from the connection's auth
 * properties and writes it back to them as strings. Realm and KDC fall back to the local krb5
 * configuration read through Kerby when no value is stored. createControl must run before
 * loadSettings or saveSettings, because both read and write the widget fields it creates. Checkbox
 * listeners and the end of loadSettings share updateKerberosSettingsVisibility, which keeps the
 * kinit, keytab, password and SSL controls consistent. The username, password, save-password and
 * show-password controls and their fields come from the superclass.
 */
package com.renritor.ui.auth.krb5;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.kerby.kerberos.kerb.client.KrbClient;
import org.apache.kerby.kerberos.kerb.client.KrbConfig;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.ShellUtils;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.ConfigurationFileSelector;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFile;
import org.jkiss.dbeaver.ui.dialogs.connection.DatabaseNativeAuthModelConfigurator;
import org.jkiss.dbeaver.ui.internal.UIConnectionMessages;
import org.jkiss.dbeaver.utils.HelpUtils;
import org.jkiss.utils.CommonUtils;

public class AuthModelKerberosConfigurator extends DatabaseNativeAuthModelConfigurator {

    private static final Log log = Log.getLog(AuthModelKerberosConfigurator.class);

    /**
     * Driver parameter names read in loadSettings. When a parameter is missing or false, the
     * service name or SSL JKS controls are hidden.
     */
    private static final String SHOW_SERVICE_NAME = "krb5.show-service";
    private static final String SHOW_SSL_JKS = "krb5.show-ssl-jks";

    /**
     * Help topic key passed to HelpUtils.getHelpExternalReference when the link next to the
     * username is clicked.
     */
    private final String HELP_WIKI_LINK = "Kerberos-Authentication";

    private Text kerberosUserText;
    private Text realmText;

    private Text kdcServerText;
    private Button krb5DebugCheckbox;
    /**
     * Drives most of the enablement rules: when checked, the keytab, password, Kerberos user and
     * realm controls are disabled.
     */
    private Button kinitCheckbox;
    private TextWithOpenFile keyCacheText;

    private TextWithOpenFile keytabText;

    private Button keytabCheckbox;
    private Button sslJksCheckbox;
    private TextWithOpenFile sslJksText;
    private Text sslJksPassword;
    private Label serviceNameTextLabel;
    private Text serviceNameText;
    private Button customConfCheck;
    private TextWithOpenFile customConfText;

    @Override
    public void createControl(Composite parent, DBAAuthModel<?> object, Runnable propertyChangeListener) {
        Composite kerberosGroup = parent;
        Dialog.applyDialogFont(kerberosGroup);

        Label usernameLabel = UIUtils.createLabel(kerberosGroup, UIConnectionMessages.dialog_connection_auth_label_username);
        usernameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        Composite userNamePanel = UIUtils.createComposite(kerberosGroup, 2);
        userNamePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // usernameText is inherited. Only this field and whatever createPasswordControls wires up
        // call propertyChangeListener; the Kerberos fields below do not notify it.
        usernameText = new Text(userNamePanel, SWT.BORDER);
        usernameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        usernameText.addModifyListener(e -> propertyChangeListener.run());

        Link urlHelpLabel = UIUtils.createLink(
                userNamePanel,
                "<a>" + AuthModelKerberosMessages.model_kerberos_wiki_link_message + "</a>",
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        ShellUtils.launchProgram(HelpUtils.getHelpExternalReference(HELP_WIKI_LINK));
                    }
                }
        );
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        urlHelpLabel.setLayoutData(gridData);

        kerberosUserText = UIUtils.createLabelText(kerberosGroup, AuthModelKerberosMessages.model_kerberos_user, null, SWT.BORDER);
        kerberosUserText.setToolTipText(AuthModelKerberosMessages.model_kerberos_user_help);
        GridData kerberosUserData = new GridData(GridData.FILL_HORIZONTAL);
        // The preferred width scales with the font. For example, a font height of 15 px gives 15 *
        // 20 = 300 px.
        kerberosUserData.widthHint = UIUtils.getFontHeight(kerberosUserText) * 20;
        kerberosUserText.setLayoutData(kerberosUserData);

        realmText = UIUtils.createLabelText(kerberosGroup, AuthModelKerberosMessages.model_kerberos_realm, null);
        realmText.setToolTipText(AuthModelKerberosMessages.model_kerberos_realm_help);
        GridData realmData = new GridData(GridData.FILL_HORIZONTAL);
        realmData.widthHint = UIUtils.getFontHeight(realmText) * 20;
        realmText.setLayoutData(realmData);

        kdcServerText = UIUtils.createLabelText(kerberosGroup, AuthModelKerberosMessages.model_kerberos_kdc_server, null, SWT.BORDER, new GridData(GridData.FILL_HORIZONTAL));

        // Adds the inherited password controls, which showPassword later enables or disables.
        createPasswordControls(kerberosGroup, propertyChangeListener);

        // Show more button
        ExpandableComposite serverComp = new ExpandableComposite(kerberosGroup, SWT.NONE );
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        serverComp.setLayoutData(gd);
        serverComp.setText("Extra configuration");
        // The shell is resized on every expand or collapse so the dialog grows to fit the extra
        // panel and shrinks again.
        serverComp.addExpansionListener(new ExpansionAdapter() {
            @Override
            public void expansionStateChanged(ExpansionEvent e) {
                UIUtils.resizeShell(parent.getShell());
            }
        });
        Composite extraConfigPanel = UIUtils.createComposite(serverComp, 2);

        // Makes extraConfigPanel the content that the "Extra configuration" section shows and
        // hides.
        serverComp.setClient(extraConfigPanel);

        // Kinit
        Composite kinitConfig = UIUtils.createComposite(extraConfigPanel, 2);
        kinitCheckbox = UIUtils.createCheckbox(kinitConfig, AuthModelKerberosMessages.model_kerberos_use_kinit, AuthModelKerberosMessages.model_kerberos_use_kinit_help, false, 1);
        kinitCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateKerberosSettingsVisibility();
            }
        });
        UIUtils.createLabel(kinitConfig, AuthModelKerberosMessages.model_kerberos_use_kinit_file_path_label);
        // Placed in extraConfigPanel rather than kinitConfig, so the path field takes the second
        // grid column beside the kinit checkbox and label.
        keyCacheText = new ConfigurationFileSelector(extraConfigPanel, "Key cache file path", new String[0]);
        keyCacheText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        // Shown only as a hint, for example "<home>/krb5cc_<user>". It is never written into the
        // text, so an untouched field is saved as an empty string.
        String defaultCachePath = System.getProperty("user.home") + File.separator + "krb5cc_" + CommonUtils.trim(System.getProperty("user.name"));
        keyCacheText.getTextControl().setMessage(defaultCachePath);

        // keytab
        keytabCheckbox = UIUtils.createCheckbox(extraConfigPanel, false);
        keytabCheckbox.setText(AuthModelKerberosMessages.model_kerberos_use_keytab);
        keytabCheckbox.setToolTipText(AuthModelKerberosMessages.model_kerberos_use_keytab_help);
        keytabCheckbox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        keytabCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateKerberosSettingsVisibility();
            }
        });
        // No file content editor is offered for the keytab path; only the path itself is edited.
        keytabText = new ConfigurationFileSelector(extraConfigPanel, AuthModelKerberosMessages.model_kerberos_keytab_path, new String[]{"*.*"}, false, false) {
            @Override
            protected boolean isShowFileContentEditor() {
                return false;
            }
        };
        keytabText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        // Offers the connection variable names as insertable placeholders, so the keytab path can
        // be a pattern rather than a fixed file.
        UIUtils.addVariablesToControl(keytabText.getTextControl(), getAvailableVariables(), "Key tab pattern");

        //KRB5 file config
        customConfCheck = UIUtils.createCheckbox(extraConfigPanel, "Custom krb5.conf", "Custom krb5.conf (or krb5.ini) file path", false, 1);
        customConfText = new ConfigurationFileSelector(extraConfigPanel, "Custom krb5conf file path", new String[]{"*.conf", "*.ini", "*.*"});
        customConfText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        customConfCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateKerberosSettingsVisibility();
            }
        });

        // Service name
        serviceNameTextLabel = UIUtils.createControlLabel(extraConfigPanel, AuthModelKerberosMessages.model_kerberos_service_name);
        serviceNameText = new Text(extraConfigPanel, SWT.BORDER);
        serviceNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        serviceNameText.setToolTipText(AuthModelKerberosMessages.model_kerberos_service_name_help);

        // Ssl jks group
        sslJksCheckbox = UIUtils.createCheckbox(extraConfigPanel, false);
        sslJksCheckbox.setText(AuthModelKerberosMessages.model_kerberos_use_ssl);
        sslJksCheckbox.setToolTipText(AuthModelKerberosMessages.model_kerberos_use_ssl_help);
        sslJksCheckbox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        sslJksCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateKerberosSettingsVisibility();
            }
        });

        Composite sslJksGroup = UIUtils.createComposite(extraConfigPanel, 3);
        sslJksGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        sslJksText = new ConfigurationFileSelector(sslJksGroup, AuthModelKerberosMessages.model_kerberos_ssl_jks_path, new String[]{"*.jks"}, true);
        sslJksText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        sslJksText.setToolTipText(AuthModelKerberosMessages.model_kerberos_ssl_jks_path_help);
        sslJksPassword = UIUtils.createLabelText(sslJksGroup, AuthModelKerberosMessages.model_kerberos_ssl_jks_password, null, SWT.PASSWORD|SWT.BORDER, new GridData(GridData.FILL_HORIZONTAL));

        // Krb5 debug
        krb5DebugCheckbox = UIUtils.createCheckbox(extraConfigPanel, AuthModelKerberosMessages.model_kerberos_debug, AuthModelKerberosMessages.model_kerberos_debug_help, false, 2);

        // The info label's layout data is replaced so it fills the remaining space and sits at the
        // bottom across both columns.
        Control infoLabel = UIUtils.createInfoLabel(kerberosGroup, AuthModelKerberosMessages.model_kerberos_info_message, GridData.FILL_BOTH, 2);
        GridData infoLabelData = new GridData(SWT.FILL, SWT.END, true, true);
        infoLabelData.horizontalSpan = 2;
        infoLabel.setLayoutData(infoLabelData);
    }

    /**
     * Only enabled state changes; nothing is hidden. With kinit checked, the keytab checkbox,
     * keytab path, password, user and realm are all disabled. With kinit off and keytab on, the
     * keytab path is enabled and the password and kinit checkbox are disabled. With both off, the
     * password and kinit checkbox are enabled.
     */
    private void updateKerberosSettingsVisibility() {
        boolean kinit = kinitCheckbox.getSelection();

        keyCacheText.setEnabled(kinit);
        // The text control inside the selector is toggled separately, alongside the selector
        // composite.
        keyCacheText.getTextControl().setEnabled(kinit);

        // The custom krb5.conf path follows its own checkbox, whatever the kinit or keytab state.
        customConfText.setEnabled(customConfCheck.getSelection());

        if (!kinit) {
            boolean keytab = keytabCheckbox.getSelection();
            showKeytabCheckbox(true);

            showKeytabText(keytab);
            showPassword(!keytab);

            kerberosUserText.setEnabled(true);
            realmText.setEnabled(true);
        } else {
            // showKeytabText(false) also re-enables the kinit checkbox, so the user can still
            // uncheck kinit.
            showKeytabText(false);
            showKeytabCheckbox(false);
            showPassword(false);

            kerberosUserText.setEnabled(false);
            realmText.setEnabled(false);
        }
        boolean ssl = sslJksCheckbox.getSelection();
        sslJksPassword.setEnabled(ssl);
        sslJksText.setEnabled(ssl);
        sslJksText.getTextControl().setEnabled(ssl);
    }

    private void showPassword(boolean show) {
        passwordText.setEnabled(show);
        // The save-password checkbox and show-password button may be null. Save-password also
        // needs canEditCredentialsPerPolicy, so policy can keep it disabled even when the password
        // is usable.
        if (savePasswordCheck != null) {
            savePasswordCheck.setEnabled(canEditCredentialsPerPolicy && show);
        }
        if (showPasswordButton != null) {
            showPasswordButton.setEnabled(show);
        }
    }

    private void showKeytabCheckbox(boolean show) {
        keytabCheckbox.setEnabled(show);
    }

    private void showKeytabText(boolean show) {
        keytabText.setEnabled(show);
        // Keytab and kinit exclude each other: enabling the keytab path disables the kinit
        // checkbox.
        kinitCheckbox.setEnabled(!show);
    }

    @Override
    public void loadSettings(DBPDataSourceContainer dataSource) {
        super.loadSettings(dataSource);
        String realm = null;
        String kdcServer = null;

        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();

        realm = configuration.getAuthProperty("krb5.realm");

        KrbClient client;
        // If the default Kerby client cannot be built, an empty KrbConfig is used, so the lookups
        // below yield nothing and the dialog still opens.
        try {
           client = new KrbClient();
        } catch (Exception e) {
            log.warn("Kerberos config was ignored, using empty config", e);
            client = new KrbClient(new KrbConfig());
        }

        KrbConfig config = client.getKrbConfig();
        if (realm == null) {
            realm = config.getDefaultRealm();
        }

        kdcServer = configuration.getAuthProperty("krb5.kdc_server");
        // The KDC is looked up only when a realm is known; a null realm leaves the KDC null. Null
        // entries and empty lists are skipped.
        if (kdcServer == null && realm != null) {
            List<Object> kdcs = config.getRealmSectionItems(realm, "kdc");
            if (kdcs != null && kdcs.size() > 0 && kdcs.get(0) != null) {
                kdcServer = kdcs.get(0).toString();
            }
        }

        // notEmpty turns null into an empty string so setText never receives null.
        realmText.setText(CommonUtils.notEmpty(realm));
        kdcServerText.setText(CommonUtils.notEmpty(kdcServer));

        krb5DebugCheckbox.setSelection(CommonUtils.toBoolean(configuration.getAuthProperty("krb5.debug")));
        kerberosUserText.setText(CommonUtils.notEmpty(configuration.getAuthProperty("krb5.user")));

        keytabCheckbox.setSelection(CommonUtils.toBoolean(configuration.getAuthProperty("krb5.use_keytab")));
        keytabText.setText(CommonUtils.notEmpty(configuration.getAuthProperty("krb5.keytab_path")));

        kinitCheckbox.setSelection(CommonUtils.toBoolean(configuration.getAuthProperty("krb5.use_kinit")));
        keyCacheText.setText(CommonUtils.notEmpty(configuration.getAuthProperty("krb5.kinit_cache_file")));
        serviceNameText.setText(CommonUtils.notEmpty(configuration.getAuthProperty("SERVICE_NAME")));

        sslJksCheckbox.setSelection(CommonUtils.toBoolean(configuration.getAuthProperty("USE_SSL_JKS")));
        sslJksPassword.setText(CommonUtils.notEmpty(configuration.getAuthProperty("SSL_JKS_PASSWORD")));
        sslJksText.setText(CommonUtils.notEmpty(configuration.getAuthProperty("SSL_JKS_PATH")));

        customConfText.setText(CommonUtils.notEmpty(configuration.getAuthProperty("krb5.conf.path")));
        // The checkbox state is not stored. It is derived from whether a path was saved, which
        // matches saveSettings writing the path only while the box is checked.
        customConfCheck.setSelection(!customConfText.getText().isEmpty());

        // A missing driver parameter counts as false, so both optional groups are hidden by
        // default.
        boolean showSslJks = CommonUtils.getBoolean(dataSource.getDriver().getDriverParameter(SHOW_SSL_JKS), Boolean.FALSE);
        boolean showService = CommonUtils.getBoolean(dataSource.getDriver().getDriverParameter(SHOW_SERVICE_NAME), Boolean.FALSE);
        if (!showService) {
            serviceNameText.setVisible(false);
            ((GridData) serviceNameText.getLayoutData()).exclude = true;
            serviceNameText.getParent().getParent().layout(true, true);
            serviceNameTextLabel.setVisible(false);
            ((GridData) serviceNameTextLabel.getLayoutData()).exclude = true;
            serviceNameTextLabel.getParent().getParent().layout(true, true);
        }
        if (!showSslJks) {
            sslJksCheckbox.setVisible(false);
            ((GridData) sslJksCheckbox.getLayoutData()).exclude = true;
            sslJksCheckbox.getParent().getParent().layout(true, true);

            // The parent is the three-column sslJksGroup, so hiding it also hides the JKS password
            // field.
            sslJksText.getParent().setVisible(false);
            ((GridData) sslJksText.getParent().getLayoutData()).exclude = true;
            sslJksText.getParent().getParent().layout(true, true);
        }

        // setSelection on a checkbox does not fire selection listeners, so enablement is synced
        // explicitly after all states are loaded.
        updateKerberosSettingsVisibility();
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        super.saveSettings(dataSource);
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        Map<String,String> props = new LinkedHashMap<>();
        props.put("krb5.realm", realmText.getText());
        props.put("krb5.kdc_server", kdcServerText.getText());
        props.put("krb5.debug", String.valueOf(krb5DebugCheckbox.getSelection()));
        props.put("krb5.user", kerberosUserText.getText());
        props.put("krb5.use_keytab", String.valueOf(keytabCheckbox.getSelection()));
        props.put("krb5.keytab_path",  keytabText.getText());
        props.put("krb5.use_kinit", String.valueOf(kinitCheckbox.getSelection()));
        props.put("krb5.kinit_cache_file", keyCacheText.getText());
        props.put("USE_SSL_JKS", String.valueOf(sslJksCheckbox.getSelection()));
        props.put("SERVICE_NAME", serviceNameText.getText());
        props.put("SSL_JKS_PASSWORD" , sslJksPassword.getText());
        props.put("SSL_JKS_PATH", sslJksText.getText());

        // When the checkbox is unchecked, krb5.conf.path is left out of the map.
        if (customConfCheck.getSelection()) {
            props.put("krb5.conf.path", customConfText.getText());
        }
        configuration.setAuthProperties(props);
    }

    @Override
    public void resetSettings(DBPDataSourceContainer dataSource) {

    }

    /**
     * No validation is done: the page always reports itself complete, whatever is entered.
     */
    public boolean isComplete() {
        return true;
    }

    /**
     * Returns the first element of each entry in
     * DBPConnectionConfiguration.INTERNAL_CONNECT_VARIABLES, that is, the variable names offered
     * for the keytab path.
     */
    private String[] getAvailableVariables() {
        return Arrays.stream(DBPConnectionConfiguration.INTERNAL_CONNECT_VARIABLES)
            .map(x -> x[0])
            .toArray(String[]::new);
    }
}
