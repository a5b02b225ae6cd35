/* Stand-in for the host platform's org.jkiss.dbeaver.registry.DataSourceDescriptor: a connection of a project's registry. */
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.utils.SecurityUtils;

public class DataSourceDescriptor implements DBPDataSourceContainer {

    /** Origin of connections made on this machine. */
    public static final DBPDataSourceOrigin ORIGIN_LOCAL = () -> "local";

    private final DBPDataSourceRegistry registry;
    private final String id;
    private final DBPDriver driver;
    private final DBPConnectionConfiguration connectionConfiguration;
    private DBPDataSourceOrigin origin = ORIGIN_LOCAL;
    private String name;
    private boolean savePassword;

    public DataSourceDescriptor(DBPDataSourceRegistry registry, String id, DBPDriver driver, DBPConnectionConfiguration connectionConfiguration) {
        this.registry = registry;
        this.id = id;
        this.driver = driver;
        this.connectionConfiguration = connectionConfiguration;
        this.name = id;
    }

    public static String generateNewId(DBPDriver driver) {
        return driver.getId() + "-" + SecurityUtils.generateUniqueId();
    }

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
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
    public DBPDriver getDriver() {
        return driver;
    }

    @Override
    public DBPProject getProject() {
        return registry.getProject();
    }

    @Override
    public DBPDataSourceOrigin getOrigin() {
        return origin;
    }

    public void setOrigin(DBPDataSourceOrigin origin) {
        this.origin = origin;
    }
}
