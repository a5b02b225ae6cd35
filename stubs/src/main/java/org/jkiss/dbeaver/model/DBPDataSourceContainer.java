/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBPDataSourceContainer: a connection with its configuration. */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public interface DBPDataSourceContainer extends DBPNamedObject {

    DBPConnectionConfiguration getConnectionConfiguration();

    boolean isSavePassword();

    void setSavePassword(boolean savePassword);

    DBPDriver getDriver();

    DBPProject getProject();

    DBPDataSourceOrigin getOrigin();
}
