// Stand-in for the host platform's persist action (org.jkiss.dbeaver.model.edit.DBEPersistAction).
package org.jkiss.dbeaver.model.edit;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBEPersistAction {
    String getTitle();

    void afterExecute(DBCSession session, Throwable error) throws DBCException;
}
