/* Stand-in for the host platform's desktop workspace: the projects of the Eclipse workspace. */
package org.jkiss.dbeaver.model.app;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.jkiss.dbeaver.registry.ResourceTypeRegistry;

public interface DBPWorkspaceDesktop extends DBPWorkspace {

    DBPProject getProject(IProject project);

    /** The root folder of the given resource handler's resources in the project (e.g. "Datasets"), as registered. */
    default IFolder getResourceDefaultRoot(DBPProject project, Class<? extends DBPResourceHandler> handlerType, boolean forceCreate) {
        ResourceTypeRegistry.Descriptor descriptor = ResourceTypeRegistry.getInstance().getDescriptor(handlerType);
        if (descriptor == null) {
            return null;
        }
        IFolder folder = project.getEclipseProject().getFolder(descriptor.getDefaultRoot());
        if (forceCreate && !folder.exists()) {
            try {
                folder.create(true, true, null);
            } catch (CoreException e) {
                return null;
            }
        }
        return folder;
    }
}
