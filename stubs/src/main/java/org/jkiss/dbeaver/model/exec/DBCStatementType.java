/* Stand-in for the host platform's DBCStatementType. */
package org.jkiss.dbeaver.model.exec;

public enum DBCStatementType {
    QUERY,
    EXEC,
    SCRIPT
}
