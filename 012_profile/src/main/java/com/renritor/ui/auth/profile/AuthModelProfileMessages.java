/*
 * Holds the localized texts for the profile configurator and the profile manager dialog. The
 * static block loads the bundle named by BUNDLE_NAME and fills each public static String field
 * from the key with the same name.
 */
package com.renritor.ui.auth.profile;

import org.eclipse.osgi.util.NLS;

public class AuthModelProfileMessages extends NLS {

    static final String BUNDLE_NAME = "com.renritor.ui.auth.profile.AuthModelProfileMessages"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, AuthModelProfileMessages.class);
    }

    private AuthModelProfileMessages() {}

    public static String profile_name_label;
    public static String profile_name_tip;
    public static String manage_profiles_label;
    
    public static String manager_profile_name_label;
    public static String manager_profile_title;
}
