/* Stand-in for the host platform's org.jkiss.dbeaver.model.exec.DBCStatementType. */
package org.jkiss.dbeaver.model.exec;

public enum DBCStatementType {
    SCRIPT, QUERY, EXEC, META
}
