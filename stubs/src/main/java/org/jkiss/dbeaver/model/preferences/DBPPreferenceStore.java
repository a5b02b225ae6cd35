/* Stand-in for the host platform's DBPPreferenceStore: typed preference values over defaults. */
package org.jkiss.dbeaver.model.preferences;

public interface DBPPreferenceStore {
    String getString(String name);

    int getInt(String name);

    void setDefault(String name, String value);

    void setValue(String name, String value);
}
