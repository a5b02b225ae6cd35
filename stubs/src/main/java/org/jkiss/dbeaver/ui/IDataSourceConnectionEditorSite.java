// Stand-in for the host platform's connection dialog, as its pages see it.
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public interface IDataSourceConnectionEditorSite {

    DBPDataSourceContainer getActiveDataSource();

    DBPDriver getDriver();

    void updateButtons();
}
