/* Stand-in for the host platform's DataSourceRegistry: the connections of one project, kept in memory. */
package org.jkiss.dbeaver.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;

public class DataSourceRegistry implements DBPDataSourceRegistry {
    private final List<DBPDataSourceContainer> dataSources = new CopyOnWriteArrayList<>();

    public void addDataSource(DBPDataSourceContainer dataSource) {
        dataSources.add(dataSource);
    }

    @Override
    public DBPDataSourceContainer getDataSource(String id) {
        for (DBPDataSourceContainer dataSource : dataSources) {
            if (dataSource.getId().equals(id)) {
                return dataSource;
            }
        }
        return null;
    }

    @Override
    public List<DBPDataSourceContainer> getDataSources() {
        return dataSources;
    }
}
