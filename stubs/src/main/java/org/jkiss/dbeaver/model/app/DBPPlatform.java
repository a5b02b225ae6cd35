/* Stand-in for the host platform's org.jkiss.dbeaver.model.app.DBPPlatform. */
package org.jkiss.dbeaver.model.app;

public interface DBPPlatform {
}
