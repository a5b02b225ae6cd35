/*
 * Keeps workspace projects keyed by Eclipse project name and gives the resource controller a way
 * to map a project id back to a folder on disk. getProject registers the Eclipse project first and
 * then creates the project metadata once per name; the controller later resolves folders through
 * the same map.
 */
package com.renritor.remote.workspace;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspaceDesktop;
import org.jkiss.dbeaver.model.rm.LocalRMController;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.registry.ProjectMetadata;

/**
 * Desktop workspace whose project resources are stored through the resource manager
 */
public class DesktopWorkspaceRemote implements DBPWorkspaceDesktop {

    private final Map<String, IProject> eclipseProjects = new ConcurrentHashMap<>();
    private final Map<String, DBPProject> projects = new ConcurrentHashMap<>();
    /**
     * The method reference defers folder lookup, so the controller also sees projects registered
     * after construction.
     */
    private final RMController resourceController = new LocalRMController(this::getProjectFolder);

    @Override
    public List<DBPProject> getProjects() {
        return new ArrayList<>(projects.values());
    }

    /** The project of an Eclipse project, made once and kept in the project's folder. */
    @Override
    public DBPProject getProject(IProject project) {
        eclipseProjects.putIfAbsent(project.getName(), project);
        return projects.computeIfAbsent(project.getName(), name -> new ProjectMetadata(name, getProjectFolder(name)));
    }

    public RMController getResourceController() {
        return resourceController;
    }

    private Path getProjectFolder(String projectId) {
        IProject project = eclipseProjects.get(projectId);
        // Null when the id was never passed to getProject or the Eclipse project has no location.
        return project == null || project.getLocation() == null ? null : project.getLocation().toFile().toPath();
    }
}
