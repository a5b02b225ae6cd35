/*
 * Holds localized UI strings for IAM database authentication settings, such as region, access
 * keys, profile, cross-account role and secret name. Each public static String field is filled
 * once, when the class loads, from the resource bundle named by BUNDLE_NAME, matched by field name
 * to a message key.
 */
package com.renritor.ui.auth.iam;

import org.eclipse.osgi.util.NLS;

public class AuthModelIAMMessages extends NLS {
    static final String BUNDLE_NAME = "com.renritor.ui.auth.iam.AuthModelIAMMessages";

    /**
     * Field names double as bundle keys, so renaming a field without renaming its properties entry
     * breaks that lookup.
     */
    public static String model_iam_database_username;
    public static String model_iam_database_username_tip;
    public static String model_iam_region;
    public static String model_iam_region_help;
    public static String model_iam_aws_access_key;
    public static String model_iam_aws_access_key_help;
    public static String model_iam_aws_secret_key;
    public static String model_iam_aws_secret_key_help;


    public static String model_iam_auth_type;
    public static String model_iam_auth_type_tip;

    public static String model_iam_aws_profile_name;
    public static String model_iam_aws_profile_name_tip;

    public static String model_iam_use_default_credentials;
    public static String model_iam_use_default_credentials_help;

    public static String model_iam_aws_account_id;
    public static String model_iam_aws_account_id_tip;

    public static String model_iam_aws_role_name;
    public static String model_iam_aws_role_name_tip;

    public static String model_iam_use_cross_account;
    public static String model_iam_use_cross_account_tip;

    public static String model_iam_aws_secret_name;
    public static String model_iam_aws_secret_name_tip;

    public static String model_iam_use_secrets;
    public static String model_iam_use_secrets_tip;

    static {
        // Runs before any field can be read, because it executes during class initialization.
        NLS.initializeMessages(BUNDLE_NAME, AuthModelIAMMessages.class);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private AuthModelIAMMessages() {
    }

}
