// Stand-in for the host platform's DBDDisplayFormat.
package org.jkiss.dbeaver.model.data;

public enum DBDDisplayFormat {
    UI, EDIT, NATIVE
}
