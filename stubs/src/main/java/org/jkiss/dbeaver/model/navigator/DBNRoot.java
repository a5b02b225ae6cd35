/* Stand-in for the host platform's DBNRoot: the root of the navigator, one node per project. */
package org.jkiss.dbeaver.model.navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class DBNRoot extends DBNNode {
    private final Map<DBPProject, DBNProject> projectNodes = new ConcurrentHashMap<>();

    DBNRoot() {
        super(null);
    }

    public DBNProject getProjectNode(DBPProject project) {
        return projectNodes.computeIfAbsent(project, p -> new DBNProject(this, p));
    }

    @Override
    public String getNodeDisplayName() {
        return "#root";
    }

    @Override
    public String getNodeType() {
        return "root";
    }

    @Override
    public DBPImage getNodeIcon() {
        return null;
    }

    @Override
    public List<DBNProject> getChildren(DBRProgressMonitor monitor) {
        List<DBNProject> result = new ArrayList<>();
        for (DBPProject project : DBWorkbench.getPlatform().getWorkspace().getProjects()) {
            result.add(getProjectNode(project));
        }
        return result;
    }

    @Override
    public void refreshNode(DBRProgressMonitor monitor, Object source) {
    }
}
