// Stand-in for the host platform's session purposes; user sessions are logged to the query manager.
package org.jkiss.dbeaver.model.exec;

public enum DBCExecutionPurpose {
    USER(true),
    UTIL(false),
    META(false);

    private final boolean user;

    DBCExecutionPurpose(boolean user) {
        this.user = user;
    }

    public boolean isUser() {
        return user;
    }
}
