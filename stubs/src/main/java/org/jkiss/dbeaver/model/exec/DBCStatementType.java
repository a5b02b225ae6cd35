// Stand-in for the host platform's statement types.
package org.jkiss.dbeaver.model.exec;

public enum DBCStatementType {
    QUERY,
    SCRIPT
}
