/* Stand-in for the host platform's DBNNode: a node of the navigator tree. */
package org.jkiss.dbeaver.model.navigator;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class DBNNode {
    private final DBNNode parentNode;

    protected DBNNode(DBNNode parentNode) {
        this.parentNode = parentNode;
    }

    public DBNNode getParentNode() {
        return parentNode;
    }

    public abstract String getNodeDisplayName();

    public abstract String getNodeType();

    public String getNodeDescription() {
        return null;
    }

    public abstract DBPImage getNodeIcon();

    public abstract List<? extends DBNNode> getChildren(DBRProgressMonitor monitor) throws DBException;

    /** Forgets the cached children so that the next getChildren reads them again. */
    public abstract void refreshNode(DBRProgressMonitor monitor, Object source) throws DBException;
}
