// Stand-in for the host platform's server session manager (org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager).
package org.jkiss.dbeaver.model.admin.sessions;

import java.util.Collection;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBAServerSessionManager<SESSION extends DBAServerSession> {
    DBPDataSource getDataSource();

    Collection<SESSION> getSessions(DBCSession session, Map<String, Object> options) throws DBException;

    void alterSession(DBCSession session, SESSION sessionType, Map<String, Object> options) throws DBException;
}
