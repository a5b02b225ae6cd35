/* Stand-in for the host platform's org.jkiss.dbeaver.model.qm.QMExecutionHandler (query manager events). */
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public interface QMExecutionHandler {

    void handleStatementOpen(DBCStatement statement);

    void handleStatementClose(DBCStatement statement, long rows);

    void handleStatementExecuteBegin(DBCStatement statement);

    void handleStatementExecuteEnd(DBCStatement statement, long rows, Throwable error);

    void handleResultSetOpen(DBCResultSet resultSet);

    void handleResultSetClose(DBCResultSet resultSet, long rowCount);
}
