/* Stand-in for the host platform's DBNResource: a navigator node of a workspace resource, shown
 * and opened through its resource handler. */
package org.jkiss.dbeaver.model.navigator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPResourceHandler;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DBNResource extends DBNNode implements IAdaptable {
    private final IResource resource;
    private final DBPResourceHandler handler;
    private List<DBNResource> children;

    public DBNResource(DBNNode parentNode, IResource resource, DBPResourceHandler handler) {
        super(parentNode);
        this.resource = resource;
        this.handler = handler;
    }

    public IResource getResource() {
        return resource;
    }

    public DBPResourceHandler getHandler() {
        return handler;
    }

    @Override
    public String getNodeDisplayName() {
        return resource.getName();
    }

    @Override
    public String getNodeType() {
        return handler.getTypeName(resource);
    }

    @Override
    public DBPImage getNodeIcon() {
        return getResourceNodeIcon();
    }

    public DBPImage getResourceNodeIcon() {
        return null;
    }

    public DBPProject getOwnerProject() {
        for (DBNNode node = getParentNode(); node != null; node = node.getParentNode()) {
            if (node instanceof DBNProject projectNode) {
                return projectNode.getProject();
            }
        }
        return null;
    }

    @Override
    public synchronized List<DBNResource> getChildren(DBRProgressMonitor monitor) throws DBException {
        if (children == null) {
            children = new ArrayList<>();
            if (resource instanceof IContainer container && container.exists()) {
                try {
                    for (IResource member : container.members()) {
                        if (!member.getName().startsWith(".")) {
                            children.add(handler.makeNavigatorNode(this, member));
                        }
                    }
                } catch (CoreException e) {
                    throw new DBException("Cannot read folder " + resource.getFullPath(), e);
                }
            }
        }
        return children;
    }

    @Override
    public synchronized void refreshNode(DBRProgressMonitor monitor, Object source) throws DBException {
        try {
            resource.refreshLocal(IResource.DEPTH_INFINITE, monitor.getNestedMonitor());
        } catch (CoreException e) {
            throw new DBException("Cannot refresh " + resource.getFullPath(), e);
        }
        children = null;
        org.jkiss.dbeaver.runtime.DBWorkbench.getPlatform().getNavigatorModel().fireNodeRefresh(this);
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter.isInstance(resource)) {
            return adapter.cast(resource);
        }
        return null;
    }
}
