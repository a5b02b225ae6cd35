/*
 * Holds the localized UI strings for the Kerberos configurator as public static fields. The static
 * initializer uses NLS.initializeMessages to fill each field from the resource bundle named by
 * BUNDLE_NAME, matching keys to field names. Callers read the fields directly, for example
 * AuthModelKerberosMessages.model_kerberos_realm.
 */
package com.renritor.ui.auth.krb5;

import org.eclipse.osgi.util.NLS;

public class AuthModelKerberosMessages extends NLS {

    /**
     * Base name of the properties bundle. It must match the bundle's package path and file name,
     * or the fields are not filled from it.
     */
    static final String BUNDLE_NAME = "com.renritor.ui.auth.krb5.AuthModelKerberosMessages"; //$NON-NLS-1$

    public static String model_kerberos_group_settings;

    public static String model_kerberos_realm;

    public static String model_kerberos_realm_help;

    public static String model_kerberos_kdc_server;

    public static String exception_specify_realm;

    public static String exception_specify_kdc_and_realm;

    public static String model_kerberos_debug;

    public static String model_kerberos_debug_help;

    public static String model_kerberos_user;

    public static String model_kerberos_user_help;

    public static String model_kerberos_keytab_path;

    public static String model_kerberos_use_keytab;

    public static String model_kerberos_use_keytab_help;

    public static String model_kerberos_force_tcp_for_kdc;

    public static String model_kerberos_force_tcp_for_kdc_help;

    public static String model_kerberos_use_kinit;

    public static String model_kerberos_use_kinit_help;

    public static String model_kerberos_use_kinit_file_path_label;

    public static String model_kerberos_service_name;

    public static String model_kerberos_service_name_help;

    public static String model_kerberos_ssl_jks_path;

    public static String model_kerberos_ssl_jks_path_help;

    public static String model_kerberos_ssl_jks_password;

    public static String model_kerberos_ssl_jks_password_help;

    public static String model_kerberos_use_ssl;

    public static String model_kerberos_use_ssl_help;

    public static String model_kerberos_wiki_link_message;

    public static String model_kerberos_info_message;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, AuthModelKerberosMessages.class);
    }

    /**
     * The constructor is private and nothing creates an instance; all access goes through the
     * static fields.
     */
    private AuthModelKerberosMessages() {
    }
}
