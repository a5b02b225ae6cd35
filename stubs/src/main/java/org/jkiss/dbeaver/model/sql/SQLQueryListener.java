/* Stand-in for the host platform's SQLQueryListener: told about the steps of a query job. */
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;

public interface SQLQueryListener {
    void onStartScript();

    void onStartQuery(DBCSession session, SQLQuery query);

    void onEndQuery(DBCSession session, SQLQueryResult result, DBCStatistics statistics);

    void onEndScript(DBCStatistics statistics, boolean hasErrors);

    void onEndSqlJob(DBCSession session, SqlJobResult result);
}
