/* Stand-in for the host platform's org.jkiss.dbeaver.model.secret.DBSSecretController: a store of secret values. */
package org.jkiss.dbeaver.model.secret;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.registry.LocalSecretController;

public interface DBSSecretController {

    static DBSSecretController getProjectSecretController(DBPProject project) throws DBException {
        return LocalSecretController.getInstance(project);
    }

    String getPrivateSecretValue(String id) throws DBException;

    void setPrivateSecretValue(String id, String value) throws DBException;
}
