/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPDataSourceContainer (a saved connection). */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDPreferences;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public interface DBPDataSourceContainer extends DBPNamedObject, DBDPreferences {

    DBPConnectionConfiguration getActualConnectionConfiguration();

    DBPPreferenceStore getPreferenceStore();
}
