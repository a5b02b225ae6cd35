/* Stand-in for the host platform's NavigatorResources: finds the node of a workspace resource. */
package org.jkiss.dbeaver.model.navigator;

import org.eclipse.core.resources.IResource;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

public class NavigatorResources {

    public static DBNResource findResource(DBNNode parentNode, IResource resource) {
        try {
            for (DBNNode child : parentNode.getChildren(new VoidProgressMonitor())) {
                if (child instanceof DBNResource resourceNode) {
                    IResource childResource = resourceNode.getResource();
                    if (childResource.equals(resource)) {
                        return resourceNode;
                    }
                    if (childResource.getFullPath().isPrefixOf(resource.getFullPath())) {
                        return findResource(resourceNode, resource);
                    }
                }
            }
        } catch (DBException e) {
            return null;
        }
        return null;
    }
}
