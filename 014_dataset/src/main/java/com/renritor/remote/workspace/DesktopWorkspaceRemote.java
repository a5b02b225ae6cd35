package com.renritor.remote.workspace;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPResourceHandler;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.rm.LocalRMController;
import org.jkiss.dbeaver.model.rm.RMController;
import org.jkiss.dbeaver.registry.ResourceTypeRegistry;

/**
 * Desktop workspace whose project resources are stored through the resource manager
 */
public class DesktopWorkspaceRemote implements DBPWorkspace {
    private static final Log log = Log.getLog(DesktopWorkspaceRemote.class);

    private final List<DBPProject> projects = new CopyOnWriteArrayList<>();
    private final RMController resourceController = new LocalRMController(this::getProjectFolder);

    public void addProject(DBPProject project) {
        projects.add(project);
    }

    @Override
    public List<DBPProject> getProjects() {
        return projects;
    }

    @Override
    public DBPProject getProject(IProject project) {
        for (DBPProject p : projects) {
            if (p.getEclipseProject().equals(project)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public IFolder getResourceDefaultRoot(DBPProject project, Class<? extends DBPResourceHandler> handlerType, boolean forceCreate) {
        ResourceTypeRegistry.Descriptor descriptor = ResourceTypeRegistry.getInstance().getDescriptor(handlerType);
        if (descriptor == null) {
            return null;
        }
        IFolder folder = project.getEclipseProject().getFolder(descriptor.getDefaultRoot());
        if (forceCreate && !folder.exists()) {
            try {
                folder.create(true, true, null);
            } catch (CoreException e) {
                log.error("Cannot create folder " + folder.getFullPath(), e);
            }
        }
        return folder;
    }

    public RMController getResourceController() {
        return resourceController;
    }

    private Path getProjectFolder(String projectId) {
        for (DBPProject p : projects) {
            if (p.getId().equals(projectId)) {
                return p.getEclipseProject().getLocation().toFile().toPath();
            }
        }
        return null;
    }
}
