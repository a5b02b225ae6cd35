/* Stand-in for the host platform's secret storage service: secret values of each project, kept in memory. */
package org.jkiss.dbeaver.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.secret.DBSSecretController;

public class LocalSecretController implements DBSSecretController {

    private static final Map<DBPProject, LocalSecretController> CONTROLLERS = new ConcurrentHashMap<>();

    private final Map<String, String> secrets = new ConcurrentHashMap<>();

    public static LocalSecretController getInstance(DBPProject project) {
        return CONTROLLERS.computeIfAbsent(project, p -> new LocalSecretController());
    }

    @Override
    public String getPrivateSecretValue(String id) {
        return secrets.get(id);
    }

    @Override
    public void setPrivateSecretValue(String id, String value) {
        if (value == null) {
            secrets.remove(id);
        } else {
            secrets.put(id, value);
        }
    }
}
