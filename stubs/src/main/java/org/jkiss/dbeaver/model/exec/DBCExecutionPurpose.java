// Stand-in for the host platform's session purpose (org.jkiss.dbeaver.model.exec.DBCExecutionPurpose).
package org.jkiss.dbeaver.model.exec;

public enum DBCExecutionPurpose {
    USER, USER_SCRIPT, UTIL, META, META_DDL;

    /** User work is logged to the query manager; utility and metadata work is not. */
    public boolean isUser() {
        return this == USER || this == USER_SCRIPT;
    }
}
