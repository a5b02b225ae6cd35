/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDPreferences. */
package org.jkiss.dbeaver.model.data;

public interface DBDPreferences {
    DBDDataFormatterProfile getDataFormatterProfile();
}
