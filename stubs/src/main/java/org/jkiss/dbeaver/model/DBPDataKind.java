// Stand-in for the host platform's value kind enumeration (org.jkiss.dbeaver.model.DBPDataKind).
package org.jkiss.dbeaver.model;

public enum DBPDataKind {
    BOOLEAN, NUMERIC, STRING, DATETIME, BINARY, CONTENT, STRUCT, DOCUMENT, ARRAY, OBJECT, REFERENCE, ROWID, ANY, UNKNOWN
}
