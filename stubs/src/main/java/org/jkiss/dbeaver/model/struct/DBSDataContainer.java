/* Stand-in for the host platform's org.jkiss.dbeaver.model.struct.DBSDataContainer (an object whose rows can be read). */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;

public interface DBSDataContainer extends DBSObject {

    /** Reads the rows (matching the filter, from firstRow, at most maxRows) into the receiver. */
    default DBCStatistics readData(DBCExecutionSource source, DBCSession session, DBDDataReceiver dataReceiver, DBDDataFilter dataFilter,
                                   long firstRow, long maxRows, long flags, int fetchSize) throws DBCException {
        throw new DBCException(getName() + " can't be read");
    }
}
