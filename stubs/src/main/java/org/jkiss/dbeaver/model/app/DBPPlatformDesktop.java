/* Stand-in for the host platform's org.jkiss.dbeaver.model.app.DBPPlatformDesktop: the platform with an Eclipse workspace. */
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.runtime.DBWorkbench;

public interface DBPPlatformDesktop extends DBPPlatform {

    static DBPPlatformDesktop getInstance() {
        return (DBPPlatformDesktop) DBWorkbench.getPlatform();
    }

    DBPWorkspaceDesktop getWorkspace();
}
