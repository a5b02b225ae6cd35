/*
 * Runs a server-prepared CQL statement through a single bound statement created at construction.
 * executeStatement sends it asynchronously with tracing on, waits for the result with an optional
 * timeout, and stores it in the inherited result field. The query-manager handler is told when
 * execution begins and ends.
 */
package com.renritor.ent.cassandra.exec;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;

import java.util.concurrent.TimeUnit;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.qm.QMUtils;

/**
 * Cassandra prepared statement
 */
public class CasPreparedStatement extends CasBaseStatement {

    private final PreparedStatement statement;
    private final BoundStatement boundStatement;

    public CasPreparedStatement(CasSession session, PreparedStatement statement) {
        super(session, statement.getQueryString());
        this.statement = statement;
        // bind() is called with no values here; any parameters must be set on getBoundStatement
        // before executing. Tracing makes execution info available for CasResultSet's trace.
        boundStatement = statement.bind();
        boundStatement.enableTracing();
    }

    public PreparedStatement getStatement() {
        return statement;
    }

    public BoundStatement getBoundStatement() {
        return boundStatement;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        startBlock("Execute prepared statement");

        try {
            final Session sessionImpl = session.getImpl();
            // A timeout of 5 s gives 5000 ms, used both as the driver read timeout and as the wait
            // bound on the future. With 0, the read timeout is left unchanged and get waits with
            // no limit.
            long timeoutMs = statementTimeout * 1000;
            if (timeoutMs > 0) {
                boundStatement.setReadTimeoutMillis((int) timeoutMs);
            }
            resultSetFuture = sessionImpl.executeAsync(boundStatement);
            try {
                if (timeoutMs > 0) {
                    result = resultSetFuture.get(timeoutMs, TimeUnit.MILLISECONDS);
                } else {
                    result = resultSetFuture.get();
                }
            } finally {
                // Cleared in finally so that, after success, failure or timeout, cancelBlock no
                // longer finds a future to cancel.
                resultSetFuture = null;
            }

            return result != null;
        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            endBlock();
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, -1, executeError);
        }
    }

    @Override
    public Statement getStatementImpl() {
        return boundStatement;
    }
}
