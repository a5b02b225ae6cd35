/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDDataReceiver (consumer of fetched rows). */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBDDataReceiver extends AutoCloseable {

    void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException;

    void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException;

    void fetchEnd(DBCSession session, DBCResultSet resultSet) throws DBCException;

    @Override
    void close();
}
