// Stand-in for the host platform's query manager access: the default handler logs each event.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public class QMUtils {
    private static final Log log = Log.getLog(QMUtils.class);

    private static final QMExecutionHandler defaultHandler = new QMExecutionHandler() {
        @Override
        public void handleStatementOpen(DBCStatement statement) {
            log.debug("QM statement open: " + statement.getQueryString());
        }

        @Override
        public void handleStatementExecuteBegin(DBCStatement statement) {
            log.debug("QM execute: " + statement.getQueryString());
        }

        @Override
        public void handleStatementExecuteEnd(DBCStatement statement, long rows, Throwable error) {
            log.debug("QM executed: " + statement.getQueryString() + (error == null ? "" : " failed: " + error.getMessage()));
        }

        @Override
        public void handleStatementClose(DBCStatement statement, long rows) {
            log.debug("QM statement close: " + statement.getQueryString());
        }

        @Override
        public void handleResultSetOpen(DBCResultSet resultSet) {
            log.debug("QM result set open");
        }

        @Override
        public void handleResultSetClose(DBCResultSet resultSet, long rowCount) {
            log.debug("QM result set close, " + rowCount + " rows");
        }
    };

    /**
     * The handler shared here only writes debug log lines, so no event reaches a query history,
     * unlike the platform, whose default handler comes from its query manager.
     */
    public static QMExecutionHandler getDefaultHandler() {
        return defaultHandler;
    }
}
