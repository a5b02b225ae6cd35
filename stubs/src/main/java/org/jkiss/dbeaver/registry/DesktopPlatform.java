/* Stand-in for the host platform's desktop platform: its auth model registry and the projects of the Eclipse workspace. */
package org.jkiss.dbeaver.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspaceDesktop;

public class DesktopPlatform implements DBPPlatformDesktop, DBPWorkspaceDesktop {

    private final DataSourceProviderRegistry dataSourceProviderRegistry = new DataSourceProviderRegistry();
    private final Map<String, DBPProject> projects = new ConcurrentHashMap<>();

    @Override
    public DataSourceProviderRegistry getDataSourceProviderRegistry() {
        return dataSourceProviderRegistry;
    }

    @Override
    public DBPWorkspaceDesktop getWorkspace() {
        return this;
    }

    /** The project's metadata, made once per Eclipse project and kept in the project's folder. */
    @Override
    public DBPProject getProject(IProject project) {
        return projects.computeIfAbsent(project.getName(), name -> {
            IPath location = project.getLocation();
            return new ProjectMetadata(name, location == null ? null : location.toFile().toPath());
        });
    }
}
