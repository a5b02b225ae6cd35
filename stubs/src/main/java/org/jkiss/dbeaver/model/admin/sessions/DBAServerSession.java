// Stand-in for the host platform's server session row (org.jkiss.dbeaver.model.admin.sessions.DBAServerSession).
package org.jkiss.dbeaver.model.admin.sessions;

public interface DBAServerSession {
    String getActiveQuery();
}
