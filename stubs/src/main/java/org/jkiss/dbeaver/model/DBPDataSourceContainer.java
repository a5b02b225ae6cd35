// Stand-in for the host platform's connection descriptor interface (org.jkiss.dbeaver.model.DBPDataSourceContainer).
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.data.DBDPreferences;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBPDataSourceContainer extends DBSObject, DBPNamedObject, DBDPreferences {
    String getId();

    DBPDriver getDriver();

    DBPConnectionConfiguration getConnectionConfiguration();

    DBPConnectionConfiguration getActualConnectionConfiguration();

    DBPPreferenceStore getPreferenceStore();

    boolean isSavePassword();

    void setSavePassword(boolean savePassword);

    DBPProject getProject();

    /** Where the configuration comes from: type "local" for this machine, else a cloud. */
    DBPDataSourceOrigin getOrigin();


    default boolean isConnected() {
        return getDataSource() != null;
    }

    /** Opens the data source through the driver's provider. */
    boolean connect(DBRProgressMonitor monitor, boolean initialize, boolean reflect) throws DBException;
}
