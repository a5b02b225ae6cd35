/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPIdentifierCase. */
package org.jkiss.dbeaver.model;

public enum DBPIdentifierCase {
    UPPER, LOWER, MIXED
}
