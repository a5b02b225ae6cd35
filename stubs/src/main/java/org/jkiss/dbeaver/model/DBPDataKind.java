// Stand-in for the host platform's data kinds.
package org.jkiss.dbeaver.model;

public enum DBPDataKind {
    BOOLEAN,
    NUMERIC,
    STRING,
    DATETIME,
    OBJECT
}
