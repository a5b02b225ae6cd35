/* Stand-in for the host platform's org.jkiss.dbeaver.model.exec.DBCExecutionPurpose. */
package org.jkiss.dbeaver.model.exec;

public enum DBCExecutionPurpose {
    USER, USER_FILTERED, USER_SCRIPT, UTIL, META, META_DDL
}
