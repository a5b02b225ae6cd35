// Stand-in for the host platform's connection wizard site (org.jkiss.dbeaver.ui.IDataSourceConnectionEditorSite).
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public interface IDataSourceConnectionEditorSite {
    DBPDriver getDriver();

    DBPDataSourceContainer getActiveDataSource();

    void updateButtons();
}
