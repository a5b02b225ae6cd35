/* Stand-in for the host platform's DBSObjectSelector: a container with a selectable default child (database, keyspace). */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectSelector {
    boolean supportsDefaultChange();

    DBSObject getDefaultObject();

    void setDefaultObject(DBRProgressMonitor monitor, DBSObject object) throws DBException;
}
