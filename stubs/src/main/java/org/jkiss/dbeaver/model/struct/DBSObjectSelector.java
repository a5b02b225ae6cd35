// Stand-in for the host platform's active-object selector (org.jkiss.dbeaver.model.struct.DBSObjectSelector).
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectSelector {
    boolean supportsDefaultChange();

    DBSObject getDefaultObject();

    void setDefaultObject(DBRProgressMonitor monitor, DBSObject object) throws DBException;

    boolean refreshDefaultObject(DBCSession session) throws DBException;
}
