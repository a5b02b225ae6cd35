/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDDisplayFormat. */
package org.jkiss.dbeaver.model.data;

public enum DBDDisplayFormat {
    UI, EDIT, NATIVE
}
