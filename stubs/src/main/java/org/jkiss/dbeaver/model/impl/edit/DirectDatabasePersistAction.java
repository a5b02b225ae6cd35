// Stand-in for the host platform's script-less persist action (org.jkiss.dbeaver.model.impl.edit.DirectDatabasePersistAction).
package org.jkiss.dbeaver.model.impl.edit;

import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;

public class DirectDatabasePersistAction implements DBEPersistAction {
    private final String title;

    public DirectDatabasePersistAction(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void afterExecute(DBCSession session, Throwable error) throws DBCException {
    }
}
