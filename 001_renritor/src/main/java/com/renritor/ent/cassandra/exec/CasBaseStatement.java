/*
 * Base class for CQL statements. It holds the session, query text, timeout, offset and limit, and
 * the last driver result. Subclasses run the query asynchronously, keep the in-flight future in
 * resultSetFuture so cancelBlock can reach it, and store the outcome in result. openResultSet then
 * wraps that result in a CasResultSet, which reads the offset back to skip rows. The query-manager
 * handler is told when the statement opens and closes. Batching and generated keys are not
 * supported.
 */
package com.renritor.ent.cassandra.exec;

import com.datastax.driver.core.ExecutionInfo;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.ResultSetFuture;
import com.datastax.driver.core.Statement;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.utils.CommonUtils;

/**
 * CQL statement executor
 */
public abstract class CasBaseStatement implements DBCStatement {

    private static final Log log = Log.getLog(CasBaseStatement.class);

    /**
     * The owning session supplies the driver session, the data source used when wrapping errors,
     * and the progress monitor used for blocks.
     */
    protected final CasSession session;
    protected final String query;
    protected DBCExecutionSource source;
    /**
     * Filled by executeStatement in the subclasses; null means there is nothing to open as a
     * result set.
     */
    protected ResultSet result;
    protected Throwable executeError;
    /**
     * Set only through setLimit; CasResultSet reads offset to skip leading rows.
     */
    protected long offset, limit;
    /**
     * Stays -1 in these files, and that value is what getUpdateRowCount and close report.
     */
    protected int updateCount = -1;
    /**
     * Given in seconds; the execute methods multiply it by 1000, so 30 becomes a 30000 ms driver
     * read timeout and wait bound.
     */
    protected int statementTimeout;

    /**
     * Set only while an execute call is waiting on the driver and cleared right after. It is
     * volatile so cancelBlock, called from another thread, sees the current future.
     */
    protected volatile ResultSetFuture resultSetFuture;

    protected CasBaseStatement(CasSession session, String query) {
        this.session = session;
        this.query = query;
        
        // Registration happens in the constructor, so every subclass instance is reported to the
        // query manager as soon as it exists.
        QMUtils.getDefaultHandler().handleStatementOpen(this);
    }

    @NotNull
    @Override
    public CasSession getSession() {
        return session;
    }

    @Override
    public String getQueryString() {
        return query;
    }

    @Override
    public DBCExecutionSource getStatementSource() {
        return source;
    }

    @Override
    public void setStatementSource(@Nullable DBCExecutionSource source) {
        this.source = source;
    }

    @Override
    public void addToBatch() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public int[] executeStatementBatch() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public CasResultSet openResultSet() throws DBCException {
        // Returns null rather than an empty result set when execution produced no result, for
        // example a simple statement whose result had no columns.
        if (result == null) {
            return null;
        }
        return new CasResultSet(this, result);
    }

    @Override
    public DBCResultSet openGeneratedKeysResultSet() throws DBCException {
        throw new DBCException("Not implemented");
    }

    @Override
    public int getUpdateRowCount() {
        return updateCount;
    }

    @Override
    public boolean nextResults() {
        return false;
    }

    @Override
    public void close() {
        QMUtils.getDefaultHandler().handleStatementClose(this, getUpdateRowCount());
    }

    @Override
    public void setLimit(long offset, long limit) throws DBCException {
        this.offset = offset;
        this.limit = limit;
    }

    @Nullable
    @Override
    public Throwable[] getStatementWarnings() throws DBCException {
        if (result != null) {
            ExecutionInfo executionInfo = result.getExecutionInfo();
            // Each driver warning string becomes a plain Exception carrying that message. With no
            // result or no warnings the method returns null, not an empty array.
            if (executionInfo != null && !CommonUtils.isEmpty(executionInfo.getWarnings())) {
                List<String> warnings = executionInfo.getWarnings();
                Throwable[] errors = new Throwable[warnings.size()];
                for (int i = 0; i < warnings.size(); i++) {
                    errors[i] = new Exception(warnings.get(i));
                }
                return errors;
            }
        }
        return null;
    }

    @Override
    public void cancelBlock() throws DBException {
        // The field is read once into a local because the executing thread may clear it at any
        // moment. It throws when no query is waiting, and also when the future refuses to cancel,
        // for example because it has already completed.
        ResultSetFuture rsFuture = this.resultSetFuture;
        if (rsFuture != null) {
            if (!rsFuture.cancel(true)) {
                throw new DBException("Can't cancel future result set");
            }
        } else {
            throw new DBException("Can't cancel - no future result set");
        }
    }

    @Override
    public void setStatementTimeout(int timeout) throws DBCException {
        this.statementTimeout = timeout;
    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    public abstract Statement getStatementImpl();

    /**
     * Records the failure so the execute methods' finally block can pass it to
     * handleStatementExecuteEnd. A DBCException is returned as is; anything else is wrapped with
     * the session's data source.
     */
    protected DBCException handleExecuteError(Throwable ex) {
        executeError = ex;
        if (ex instanceof DBCException) {
            return (DBCException) ex;
        } else {
            return new DBCException(ex, session.getDataSource());
        }
    }

    /**
     * Must be paired with endBlock; the execute methods call endBlock in a finally block so the
     * monitor is balanced even when the query fails.
     */
    public void startBlock(String name) {
        session.getProgressMonitor().startBlock(this, name);
    }

    public void endBlock() {
        session.getProgressMonitor().endBlock();
    }
}
