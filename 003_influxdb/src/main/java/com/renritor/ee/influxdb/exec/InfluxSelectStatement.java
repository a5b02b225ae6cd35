/*
 * Sends a statement's text to InfluxDB against the statement's current database and keeps the
 * response through setQueryResult. For SELECT statements it first appends LIMIT and OFFSET from
 * the statement's limit settings, unless the text already mentions them. Execution returns true
 * only when the first result has at least one series. An empty response or an empty first result
 * stores null and returns false. A server error in the first result becomes a DBCException.
 */
package com.renritor.ee.influxdb.exec;

import com.renritor.ee.influxdb.model.InfluxDatabase;

import java.util.Locale;

import org.influxdb.dto.Query;
import org.influxdb.dto.QueryResult;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.utils.CommonUtils;

public class InfluxSelectStatement extends InfluxBaseStatement {

    private static final Log log = Log.getLog(InfluxSelectStatement.class);

    public InfluxSelectStatement(InfluxSession session, InfluxDatabase currentDatabase, String query) {
        super(session, currentDatabase, query);
    }

    @Override
    public boolean executeStatement() throws DBCException {
        String query = getQueryString();
        // The lowercase copy is used only for keyword checks; the text sent keeps its original
        // case.
        String lowQuery = query.toLowerCase(Locale.ENGLISH);

        if (SQLUtils.getFirstKeyword(session.getDataSource().getSQLDialect(), lowQuery).equals("select")) {
            // With limit 200 and offset 400, "SELECT * FROM cpu" becomes "SELECT * FROM cpu LIMIT
            // 200 OFFSET 400"; OFFSET is added only when LIMIT is, and any "limit" substring
            // anywhere in the text blocks the append.
            if (getLimit() > 0 && !lowQuery.contains("limit")) {
                query += " LIMIT " + getLimit();
                if (getOffset() > 0 && !lowQuery.contains("offset")) {
                    query += " OFFSET " + getOffset();
                }
            }
        }

        // afterExecute runs in the finally block, so it is paired with this call whether the query
        // succeeds or throws.
        beforeExecute();
        try {
            InfluxDatabase db = getCurrentDatabase();
            if (db == null) {
                throw new DBCException("Can't execute query - no active database");
            }
            QueryResult result = getSession().getInfluxDB().query(new Query(query, db.getName()));
            if (result == null || CommonUtils.isEmpty(result.getResults())) {
                setQueryResult(null);
                return false;
            }
            QueryResult.Result firstResult = result.getResults().get(0);
            // Only the first result is checked for an error or for series; later results are
            // stored without being checked.
            if (!CommonUtils.isEmpty(firstResult.getError())) {
                throw new DBCException("InfluxDB error: " + firstResult.getError());
            }
            if (CommonUtils.isEmpty(firstResult.getSeries())) {
                setQueryResult(null);
                return false;
            }

            setQueryResult(result);

        } catch (Throwable e) {
            // The exceptions thrown inside the try block, such as no active database or a server
            // error, also pass through handleExecuteError.
            throw handleExecuteError(e);
        } finally {
            afterExecute();
        }
        return true;
    }
}
