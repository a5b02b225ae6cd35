/* Stand-in for the host platform's DBPPlatformDesktop: the platform of the desktop program. */
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.runtime.DBWorkbench;

public interface DBPPlatformDesktop extends DBPPlatform {
    static DBPPlatformDesktop getInstance() {
        return (DBPPlatformDesktop) DBWorkbench.getPlatform();
    }
}
