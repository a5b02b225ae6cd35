/* Stand-in for the host platform's desktop platform: its auth model registry and the projects of the Eclipse workspace. */
package org.jkiss.dbeaver.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.jkiss.dbeaver.model.app.DBPPlatformDesktop;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspaceDesktop;

public class DesktopPlatform implements DBPPlatformDesktop, DBPWorkspaceDesktop {

    private final DataSourceProviderRegistry dataSourceProviderRegistry = new DataSourceProviderRegistry();
    private final Map<String, DBPProject> projects = new ConcurrentHashMap<>();
    private final DBNModel navigatorModel = new DBNModel();
    private DBPWorkspaceDesktop workspace = this;

    @Override
    public DataSourceProviderRegistry getDataSourceProviderRegistry() {
        return dataSourceProviderRegistry;
    }

    @Override
    public DBPWorkspaceDesktop getWorkspace() {
        return workspace;
    }

    /** The program's start code hands in the workspace when it is not this one (e.g. a remote-backed workspace). */
    public void setWorkspace(DBPWorkspaceDesktop workspace) {
        this.workspace = workspace;
    }

    @Override
    public List<DBPProject> getProjects() {
        return new ArrayList<>(projects.values());
    }

    @Override
    public DBNModel getNavigatorModel() {
        return navigatorModel;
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
