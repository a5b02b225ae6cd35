/* Stand-in for the host platform's DBPWorkspace: the projects of the running program. */
package org.jkiss.dbeaver.model.app;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public interface DBPWorkspace {
    List<? extends DBPProject> getProjects();

    DBPProject getProject(IProject project);

    /** The root folder of the given resource handler's resources in the project (e.g. "Datasets"). */
    IFolder getResourceDefaultRoot(DBPProject project, Class<? extends DBPResourceHandler> handlerType, boolean forceCreate);
}
