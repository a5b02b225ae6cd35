/* Stand-in for the host platform's project: a name, a folder for its configuration and its data source registry. */
package org.jkiss.dbeaver.registry;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;

public class ProjectMetadata implements DBPProject {

    private final String name;
    private final DataSourceRegistry dataSourceRegistry;
    private boolean useSecretStorage;

    /** The configuration goes to the ".metadata" folder under projectFolder; a null folder keeps it in memory. */
    public ProjectMetadata(String name, Path projectFolder) {
        this.name = name;
        this.dataSourceRegistry = new DataSourceRegistry(this, projectFolder == null ? null : projectFolder.resolve(".metadata"));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBPDataSourceRegistry getDataSourceRegistry() {
        return dataSourceRegistry;
    }

    @Override
    public boolean isUseSecretStorage() {
        return useSecretStorage;
    }

    public void setUseSecretStorage(boolean useSecretStorage) {
        this.useSecretStorage = useSecretStorage;
    }

    @Override
    public String getId() {
        return name;
    }

    /** The Eclipse project of the same name in the running workspace. */
    @Override
    public IProject getEclipseProject() {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }
}
