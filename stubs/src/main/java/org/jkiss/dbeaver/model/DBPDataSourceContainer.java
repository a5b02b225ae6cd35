// Stand-in for the host platform's connection (data source descriptor) as the parts see it.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBPDataSourceContainer extends DBSObject {

    DBPConnectionConfiguration getConnectionConfiguration();

    DBPConnectionConfiguration getActualConnectionConfiguration();

    boolean isSavePassword();

    void setSavePassword(boolean savePassword);
}
