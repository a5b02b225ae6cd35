/* Stand-in for the host platform's AbstractResourceHandler: the default behaviour of a resource handler. */
package org.jkiss.dbeaver.ui.resources;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPResourceHandler;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNResource;

public abstract class AbstractResourceHandler implements DBPResourceHandler {

    @Override
    public int getFeatures(IResource resource) {
        return FEATURE_DELETE | FEATURE_RENAME | FEATURE_CREATE_FOLDER;
    }

    @Override
    public DBNResource makeNavigatorNode(DBNNode parentNode, IResource resource) {
        return new DBNResource(parentNode, resource, this);
    }

    @Override
    public String getTypeName(IResource resource) {
        return "resource";
    }

    /** Folders open by expanding in the navigator: nothing to do here. */
    @Override
    public void openResource(IResource resource) throws CoreException, DBException {
    }

    @Override
    public List<DBPDataSourceContainer> getAssociatedDataSources(DBNResource resource) {
        return null;
    }
}
