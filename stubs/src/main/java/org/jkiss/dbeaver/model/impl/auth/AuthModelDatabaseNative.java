/* Stand-in for the host platform's native auth model: the database's own user name and password. */
package org.jkiss.dbeaver.model.impl.auth;

import org.jkiss.dbeaver.model.auth.DBAAuthModel;

public class AuthModelDatabaseNative implements DBAAuthModel<Object> {

    public static final String ID = "native";
}
