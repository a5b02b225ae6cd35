/* Stand-in for the host platform's DBPDataSourceRegistry: the connections of one project. */
package org.jkiss.dbeaver.model.app;

import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public interface DBPDataSourceRegistry {
    DBPDataSourceContainer getDataSource(String id);

    List<? extends DBPDataSourceContainer> getDataSources();
}
