// Stand-in for the host platform's DBPDataKind (kind of a column's values).
package org.jkiss.dbeaver.model;

public enum DBPDataKind {
    BOOLEAN, NUMERIC, STRING, DATETIME, BINARY, CONTENT, STRUCT, DOCUMENT, ARRAY, OBJECT, REFERENCE, ROWID, ANY, UNKNOWN
}
