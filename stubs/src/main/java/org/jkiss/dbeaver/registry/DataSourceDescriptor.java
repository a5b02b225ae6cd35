// Stand-in for the host platform's connection descriptor: holds the settings and opens the data source
// through the provider the way the host does (URL from the provider, open, initialize).
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DataSourceDescriptor implements DBPDataSourceContainer {
    private final String name;
    private final DBPDataSourceProvider provider;
    private final DBPDriver driver;
    private final DBPConnectionConfiguration connectionInfo;
    private DBPConnectionConfiguration resolvedConnectionInfo;
    private boolean savePassword;
    private DBPDataSource dataSource;

    public DataSourceDescriptor(String name, DBPDataSourceProvider provider, DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        this.name = name;
        this.provider = provider;
        this.driver = driver;
        this.connectionInfo = connectionInfo;
    }

    public DBPDataSource connect(DBRProgressMonitor monitor) throws DBException {
        resolvedConnectionInfo = new DBPConnectionConfiguration(connectionInfo);
        resolvedConnectionInfo.setUrl(provider.getConnectionURL(driver, resolvedConnectionInfo));
        dataSource = provider.openDataSource(monitor, this);
        dataSource.initialize(monitor);
        return dataSource;
    }

    public void disconnect(DBRProgressMonitor monitor) {
        for (DBSInstance instance : dataSource.getAvailableInstances()) {
            instance.shutdown(monitor);
        }
        dataSource = null;
    }

    public DBPDriver getDriver() {
        return driver;
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return connectionInfo;
    }

    @Override
    public DBPConnectionConfiguration getActualConnectionConfiguration() {
        return resolvedConnectionInfo != null ? resolvedConnectionInfo : connectionInfo;
    }

    @Override
    public boolean isSavePassword() {
        return savePassword;
    }

    @Override
    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
