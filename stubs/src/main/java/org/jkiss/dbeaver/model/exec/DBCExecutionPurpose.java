/* Stand-in for the host platform's DBCExecutionPurpose: why a session is opened. */
package org.jkiss.dbeaver.model.exec;

public enum DBCExecutionPurpose {
    USER,
    UTIL,
    META
}
