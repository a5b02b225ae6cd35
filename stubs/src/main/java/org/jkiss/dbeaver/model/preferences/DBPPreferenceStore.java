// Stand-in for the host platform's preference store (org.jkiss.dbeaver.model.preferences.DBPPreferenceStore).
package org.jkiss.dbeaver.model.preferences;

public interface DBPPreferenceStore {
    boolean getBoolean(String name);

    void setValue(String name, boolean value);

    int getInt(String name);
}
