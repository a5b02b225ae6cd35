/* Stand-in for the host platform's connection UI messages. */
package org.jkiss.dbeaver.ui.internal;

public class UIConnectionMessages {

    public static String dialog_connection_auth_label_username = "User name";
    public static String dialog_connection_auth_label_password = "Password";
    public static String dialog_connection_wizard_final_checkbox_save_password_locally = "Save password";
}
