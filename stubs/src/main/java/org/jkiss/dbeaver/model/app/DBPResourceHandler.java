/* Stand-in for the host platform's DBPResourceHandler: what the navigator does with one kind of resource. */
package org.jkiss.dbeaver.model.app;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNResource;

public interface DBPResourceHandler {
    int FEATURE_OPEN = 1;
    int FEATURE_DELETE = 2;
    int FEATURE_CREATE_FOLDER = 4;
    int FEATURE_RENAME = 8;

    int getFeatures(IResource resource);

    DBNResource makeNavigatorNode(DBNNode parentNode, IResource resource);

    String getTypeName(IResource resource);

    void openResource(IResource resource) throws CoreException, DBException;

    List<DBPDataSourceContainer> getAssociatedDataSources(DBNResource resource);
}
