/* Stand-in for the host platform's org.jkiss.dbeaver.model.connection.DBPDataSourceProviderRegistry: the registered auth models. */
package org.jkiss.dbeaver.model.connection;

import java.util.List;

public interface DBPDataSourceProviderRegistry {

    DBPAuthModelDescriptor getAuthModel(String id);

    List<? extends DBPAuthModelDescriptor> getApplicableAuthModels(DBPDriver driver);
}
