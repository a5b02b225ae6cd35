/* Stand-in for the host platform's org.jkiss.dbeaver.model.qm.QMUtils: the default query-manager handler
 * logs each statement event at debug level. */
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public class QMUtils {

    private static final Log log = Log.getLog(QMUtils.class);

    private static final QMExecutionHandler DEFAULT_HANDLER = new QMExecutionHandler() {
        @Override
        public void handleStatementOpen(DBCStatement statement) {
            log.debug("statement open: " + statement.getQueryString());
        }

        @Override
        public void handleStatementClose(DBCStatement statement, long rows) {
            log.debug("statement close: " + statement.getQueryString());
        }

        @Override
        public void handleStatementExecuteBegin(DBCStatement statement) {
            log.debug("execute: " + statement.getQueryString());
        }

        @Override
        public void handleStatementExecuteEnd(DBCStatement statement, long rows, Throwable error) {
            log.debug("executed: " + statement.getQueryString() + (error == null ? "" : " (" + error.getMessage() + ")"));
        }

        @Override
        public void handleResultSetOpen(DBCResultSet resultSet) {
        }

        @Override
        public void handleResultSetClose(DBCResultSet resultSet, long rowCount) {
            log.debug("fetched " + rowCount + " row(s)");
        }
    };

    public static QMExecutionHandler getDefaultHandler() {
        return DEFAULT_HANDLER;
    }
}
