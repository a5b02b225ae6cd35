/* Stand-in for the host platform's ProjectMetadata: a project over an Eclipse project, with its connections. */
package org.jkiss.dbeaver.registry;

import org.eclipse.core.resources.IProject;
import org.jkiss.dbeaver.model.app.DBPProject;

public class ProjectMetadata implements DBPProject {
    private final IProject project;
    private final DataSourceRegistry dataSourceRegistry = new DataSourceRegistry();

    public ProjectMetadata(IProject project) {
        this.project = project;
    }

    @Override
    public String getId() {
        return project.getName();
    }

    @Override
    public String getName() {
        return project.getName();
    }

    @Override
    public IProject getEclipseProject() {
        return project;
    }

    @Override
    public DataSourceRegistry getDataSourceRegistry() {
        return dataSourceRegistry;
    }
}
