/* Stand-in for the host platform's data source provider registry: the auth models registered with the platform. */
package org.jkiss.dbeaver.registry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.model.connection.DBPAuthModelDescriptor;
import org.jkiss.dbeaver.model.connection.DBPDataSourceProviderRegistry;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.auth.AuthModelDatabaseNative;
import org.jkiss.dbeaver.registry.auth.AuthModelDescriptor;

public class DataSourceProviderRegistry implements DBPDataSourceProviderRegistry {

    private final Map<String, AuthModelDescriptor> authModels = new ConcurrentHashMap<>();

    public DataSourceProviderRegistry() {
        // Only the database native model is registered here, while the host's registry reads its
        // auth models from the extensions that bundles contribute, so any other model exists in
        // this stub only after a call to addAuthModel.
        addAuthModel(new AuthModelDescriptor(AuthModelDatabaseNative.ID, "Database Native", new AuthModelDatabaseNative()));
    }

    public void addAuthModel(AuthModelDescriptor descriptor) {
        authModels.put(descriptor.getId(), descriptor);
    }

    @Override
    public DBPAuthModelDescriptor getAuthModel(String id) {
        return id == null ? null : authModels.get(id);
    }

    @Override
    public List<AuthModelDescriptor> getApplicableAuthModels(DBPDriver driver) {
        return authModels.values().stream()
            .filter(m -> m.appliesTo(driver))
            .sorted((m1, m2) -> m1.getName().compareToIgnoreCase(m2.getName()))
            .collect(Collectors.toList());
    }
}
