// Stand-in for the host platform's connection descriptor (org.jkiss.dbeaver.registry.DataSourceDescriptor):
// holds the settings and opens the data source through the driver's provider, as the host does on connect
// (the URL comes from the provider, the data source is opened, then initialized).
package org.jkiss.dbeaver.registry;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceOrigin;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.preferences.SimplePreferenceStore;
import org.jkiss.dbeaver.model.data.DBDDataFormatterProfile;
import org.jkiss.dbeaver.model.impl.data.formatters.DataFormatterProfile;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.SecurityUtils;

public class DataSourceDescriptor implements DBPDataSourceContainer {
    /** Origin of connections made on this machine. */
    public static final DBPDataSourceOrigin ORIGIN_LOCAL = () -> "local";

    private final DBPDataSourceRegistry registry;
    private final String id;
    private String name;
    private final DBPDriver driver;
    private final DBPConnectionConfiguration configuration;
    /**
     * A private in-memory store seeded with one value, unlike the host's store, which inherits
     * from the global preferences.
     */
    private final DBPPreferenceStore preferenceStore = new SimplePreferenceStore(
        new HashMap<>(Map.of("resultset.binary.stringMaxLength", "32")), new HashMap<>());
    private DBPDataSourceProvider provider;
    private final DBDDataFormatterProfile formatterProfile = new DataFormatterProfile();
    private DBPConnectionConfiguration resolvedConfiguration;
    private boolean savePassword;
    private DBPDataSource dataSource;
    private DBPDataSourceOrigin origin = ORIGIN_LOCAL;

    public DataSourceDescriptor(String name, DBPDriver driver, DBPConnectionConfiguration configuration) {
        this(null, name, driver, configuration);
    }

    /** A connection of a project's registry; its name is the id until set. */
    public DataSourceDescriptor(DBPDataSourceRegistry registry, String id, DBPDriver driver, DBPConnectionConfiguration configuration) {
        this.registry = registry;
        this.id = id;
        this.name = id;
        this.driver = driver;
        this.configuration = configuration;
    }

    public static String generateNewId(DBPDriver driver) {
        return driver.getId() + "-" + SecurityUtils.generateUniqueId();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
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
    public DBPProject getProject() {
        return registry == null ? null : registry.getProject();
    }

    @Override
    public DBPDataSourceOrigin getOrigin() {
        return origin;
    }

    public void setOrigin(DBPDataSourceOrigin origin) {
        this.origin = origin;
    }

    public DBPDataSource connect(DBRProgressMonitor monitor, DBPDataSourceProvider provider) throws DBException {
        resolvedConfiguration = new DBPConnectionConfiguration(configuration);
        resolvedConfiguration.setUrl(provider.getConnectionURL(driver, resolvedConfiguration));
        DBPDataSource ds = provider.openDataSource(monitor, this);
        ds.initialize(monitor);
        return dataSource = ds;
    }

    /** The provider that connect(monitor, initialize, reflect) opens the data source with. */
    public void setDataSourceProvider(DBPDataSourceProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean connect(DBRProgressMonitor monitor, boolean initialize, boolean reflect) throws DBException {
        // The initialize and reflect arguments are ignored: the data source is always initialized
        // and the result is always true, while the host initializes only when asked.
        if (provider == null) {
            throw new DBException("No data source provider for connection '" + name + "'");
        }
        connect(monitor, provider);
        return true;
    }

    public void disconnect(DBRProgressMonitor monitor) {
        for (DBSInstance instance : dataSource.getAvailableInstances()) {
            instance.shutdown(monitor);
        }
        dataSource = null;
    }

    @Override
    public DBPDriver getDriver() {
        return driver;
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    @Override
    public DBPConnectionConfiguration getActualConnectionConfiguration() {
        return resolvedConfiguration != null ? resolvedConfiguration : configuration;
    }

    @Override
    public DBDDataFormatterProfile getDataFormatterProfile() {
        return formatterProfile;
    }

    @Override
    public DBPPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        // Always null here, while the host returns the connection's description.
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
