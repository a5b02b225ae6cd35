/* Stand-in for the host platform's org.jkiss.dbeaver.registry.DataSourceDescriptor: a saved connection with its
 * settings, preferences (defaults of the data viewer) and formatter profile. */
package org.jkiss.dbeaver.registry;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataFormatterProfile;
import org.jkiss.dbeaver.model.impl.data.formatters.DataFormatterProfile;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public class DataSourceDescriptor implements DBPDataSourceContainer, DBPPreferenceStore {

    private final String name;
    private final DBPConnectionConfiguration connectionConfiguration;
    private final Map<String, Integer> preferences = new HashMap<>(Map.of("resultset.binary.stringMaxLength", 32));
    private final DBDDataFormatterProfile formatterProfile = new DataFormatterProfile();

    public DataSourceDescriptor(String name, DBPConnectionConfiguration connectionConfiguration) {
        this.name = name;
        this.connectionConfiguration = connectionConfiguration;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBPConnectionConfiguration getActualConnectionConfiguration() {
        return connectionConfiguration;
    }

    @Override
    public DBPPreferenceStore getPreferenceStore() {
        return this;
    }

    @Override
    public int getInt(String name) {
        return preferences.getOrDefault(name, 0);
    }

    @Override
    public DBDDataFormatterProfile getDataFormatterProfile() {
        return formatterProfile;
    }
}
