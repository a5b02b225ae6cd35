/* Stand-in for the host platform's org.jkiss.dbeaver.model.app.DBPProject. */
package org.jkiss.dbeaver.model.app;

import org.eclipse.core.resources.IProject;

public interface DBPProject {

    String getName();

    DBPDataSourceRegistry getDataSourceRegistry();

    /** True when credentials live in the secret storage instead of the project's configuration. */
    boolean isUseSecretStorage();

    String getId();

    IProject getEclipseProject();
}
