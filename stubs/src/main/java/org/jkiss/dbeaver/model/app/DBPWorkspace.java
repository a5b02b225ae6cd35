/* Stand-in for the host platform's DBPWorkspace: the projects of the running program. */
package org.jkiss.dbeaver.model.app;

import java.util.List;

public interface DBPWorkspace {
    List<? extends DBPProject> getProjects();
}
