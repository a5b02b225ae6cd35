/*
 * Holds the localized strings for the Azure auth and Key Vault configurator controls; when the
 * class is first loaded, NLS fills each public static field by name from the bundle named by
 * BUNDLE_NAME.
 */
package com.renritor.ui.auth.azure;

import org.eclipse.osgi.util.NLS;

public class AuthModelAzureMessages extends NLS {
    /**
     * Base name of the properties bundle that NLS.initializeMessages reads.
     */
    static final String BUNDLE_NAME = "com.renritor.ui.auth.azure.AuthModelAzureMessages"; //$NON-NLS-1$

    public static String configurator_control_label_credentials;

    public static String configurator_tip_credentials;

    public static String configurator_link_details;

    public static String configurator_control_label_client_id;

    public static String configurator_control_label_client_id_message;

    public static String configurator_control_label_client_secret;

    public static String configurator_control_label_client_secret_message;

    public static String configurator_control_label_tenant_id;

    public static String configurator_control_label_tenant_id_message;

    public static String configurator_control_label_client_cert;

    public static String configurator_control_label_client_cert_password;

    public static String configurator_control_label_client_cert_password_message;

    public static String configurator_control_label_text_AD_group;

    public static String configurator_control_label_checkbox_legacy_token;

    public static String configurator_control_label_AD_group_message;

    public static String secret_manager_configurator_control_vault_name_label;

    public static String secret_manager_configurator_control_vault_name_message;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, AuthModelAzureMessages.class);
    }

    /**
     * Private constructor; the class is used only through its static fields.
     */
    private AuthModelAzureMessages() {
    }
}
