// Stand-in for the host platform's application platform (org.jkiss.dbeaver.model.app.DBPPlatform).
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.navigator.DBNModel;

import org.jkiss.dbeaver.model.connection.DBPDataSourceProviderRegistry;

public interface DBPPlatform {

    DBPDataSourceProviderRegistry getDataSourceProviderRegistry();

    DBPWorkspace getWorkspace();

    DBNModel getNavigatorModel();
}
