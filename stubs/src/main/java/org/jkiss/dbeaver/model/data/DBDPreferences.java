// Stand-in for the host platform's data formatting preferences.
package org.jkiss.dbeaver.model.data;

public interface DBDPreferences {
    DBDDataFormatterProfile getDataFormatterProfile();
}
