/*
 * Runs a CQL string as an unprepared statement built once in the constructor. executeStatement
 * sends it asynchronously, waits with an optional timeout, and keeps the result only when it has
 * columns, so statements that return no rows report false and open no result set.
 */
package com.renritor.ent.cassandra.exec;

import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.ConsistencyLevel;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;

import java.util.concurrent.TimeUnit;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.qm.QMUtils;

/**
 * @see Statement
 */
public class CasSimpleStatement extends CasBaseStatement {

    private Statement builtStatement;

    public CasSimpleStatement(CasSession session, String query) {
        super(session, query);
        builtStatement = new SimpleStatement(query);
        // Fixed at consistency ONE; tracing is enabled so execution info is available for the
        // result set's trace.
        builtStatement.setConsistencyLevel(ConsistencyLevel.ONE);
        builtStatement.enableTracing();
    }

    @Override
    public Statement getStatementImpl() {
        return builtStatement;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        startBlock("Execute statement");

        try {
            final Session sessionImpl = session.getImpl();
            // Seconds to milliseconds: 10 becomes 10000, applied as both the read timeout and the
            // future wait; 0 waits without limit.
            long timeoutMs = statementTimeout * 1000;
            if (timeoutMs > 0) {
                builtStatement.setReadTimeoutMillis((int) timeoutMs);
            }
            resultSetFuture = sessionImpl.executeAsync(builtStatement);
            try {
                if (timeoutMs > 0) {
                    result = resultSetFuture.get(timeoutMs, TimeUnit.MILLISECONDS);
                } else {
                    result = resultSetFuture.get();
                }
            } finally {
                resultSetFuture = null;
            }

            // A result with no column definitions, for example from a statement that returns no
            // rows, is dropped, so executeStatement returns false and openResultSet returns null.
            ColumnDefinitions resultColumns = result.getColumnDefinitions();
            if (resultColumns == null || resultColumns.size() == 0) {
                result = null;
            }

            return result != null;
        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            endBlock();
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, -1, executeError);
        }
    }
}
