// Stand-in for the host platform's query-manager event cursor org.jkiss.dbeaver.model.qm.QMEventCursor.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface QMEventCursor {

    long getTotalSize();

    void scroll(int position, DBRProgressMonitor monitor) throws DBException;

    boolean hasNextEvent(DBRProgressMonitor monitor) throws DBException;

    QMMetaEventEntity nextEvent(DBRProgressMonitor monitor) throws DBException;

    void close();
}
