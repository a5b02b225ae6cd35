/* Stand-in for the host platform's DBPPlatform: the program's workspace and navigator model. */
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.navigator.DBNModel;

public interface DBPPlatform {
    DBPWorkspace getWorkspace();

    DBNModel getNavigatorModel();
}
