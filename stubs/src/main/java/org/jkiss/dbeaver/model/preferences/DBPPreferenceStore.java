// Stand-in for the host platform's preference store (org.jkiss.dbeaver.model.preferences.DBPPreferenceStore).
package org.jkiss.dbeaver.model.preferences;

public interface DBPPreferenceStore {
    boolean getBoolean(String name);

    int getInt(String name);

    String getString(String name);

    void setValue(String name, boolean value);

    void setValue(String name, String value);

    void setDefault(String name, String value);
}
