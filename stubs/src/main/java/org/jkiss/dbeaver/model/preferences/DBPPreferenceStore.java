/* Stand-in for the host platform's org.jkiss.dbeaver.model.preferences.DBPPreferenceStore. */
package org.jkiss.dbeaver.model.preferences;

public interface DBPPreferenceStore {
    int getInt(String name);
}
