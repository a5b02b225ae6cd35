/* Stand-in for the host platform's DBNProject: a project node; its children are the root folders
 * of the registered resource handlers (e.g. "Datasets"). */
package org.jkiss.dbeaver.model.navigator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.registry.ResourceTypeRegistry;

public class DBNProject extends DBNNode {
    private final DBPProject project;
    private List<DBNResource> children;

    DBNProject(DBNNode parentNode, DBPProject project) {
        super(parentNode);
        this.project = project;
    }

    public DBPProject getProject() {
        return project;
    }

    @Override
    public String getNodeDisplayName() {
        return project.getName();
    }

    @Override
    public String getNodeType() {
        return "project";
    }

    @Override
    public DBPImage getNodeIcon() {
        return null;
    }

    @Override
    public synchronized List<DBNResource> getChildren(DBRProgressMonitor monitor) {
        if (children == null) {
            children = new ArrayList<>();
            for (ResourceTypeRegistry.Descriptor descriptor : ResourceTypeRegistry.getInstance().getDescriptors()) {
                IFolder folder = project.getEclipseProject().getFolder(descriptor.getDefaultRoot());
                if (folder.exists()) {
                    children.add(descriptor.getHandler().makeNavigatorNode(this, folder));
                }
            }
        }
        return children;
    }

    @Override
    public synchronized void refreshNode(DBRProgressMonitor monitor, Object source) {
        children = null;
    }
}
