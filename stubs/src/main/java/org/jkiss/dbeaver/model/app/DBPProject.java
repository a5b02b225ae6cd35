/* Stand-in for the host platform's DBPProject: a project with its connections and Eclipse project. */
package org.jkiss.dbeaver.model.app;

import org.eclipse.core.resources.IProject;

public interface DBPProject {
    String getId();

    String getName();

    IProject getEclipseProject();

    DBPDataSourceRegistry getDataSourceRegistry();
}
