/*
 * Shared base for Influx statements. It holds the session, the target database and the query text,
 * and it walks a QueryResult that is stored through setQueryResult. Results are exposed one series
 * at a time: openResultSet wraps the series at the current result and series indexes, and
 * nextResults moves through the series of one result before going on to the next result.
 * beforeExecute and afterExecute bracket an execution by resetting the recorded error, reporting
 * to query manager logging when the session enables it, and starting and ending a progress block.
 * Batches and generated keys throw, and warnings come back as null.
 */
package com.renritor.ee.influxdb.exec;

import com.renritor.ee.influxdb.model.InfluxDatabase;

import java.util.List;

import org.influxdb.dto.QueryResult;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class InfluxBaseStatement implements DBCStatement {
    private static final Log log = Log.getLog(InfluxBaseStatement.class);

    protected final InfluxSession session;
    protected final InfluxDatabase database;
    protected final String query;
    protected DBCExecutionSource source;
    /**
     * Set by setQueryResult and cleared by close. openResultSet and nextResults both dereference
     * it, so it must be set before either is called.
     */
    protected QueryResult queryResult;
    /**
     * Together with curSeriesIndex, this is the cursor over queryResult: the result and the series
     * within it that openResultSet wraps.
     */
    protected int curResultsIndex;
    protected int curSeriesIndex;
    /**
     * The last failure passed to handleExecuteError. afterExecute reports it and beforeExecute
     * resets it.
     */
    protected Throwable executeError;
    /**
     * Paging values from setLimit, narrowed to int. In this class they are only stored and read
     * back through the getters.
     */
    protected int offset, limit;

    protected InfluxBaseStatement(InfluxSession session, InfluxDatabase database, String query) {
        this.session = session;
        this.database = database;
        this.query = query;

        // The open event goes to query manager logging only when the session has logging enabled,
        // and the close and execute events use the same check, so the events stay paired.
        if (session.isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementOpen(this);
        }
    }

    public InfluxDatabase getCurrentDatabase() {
        // With no explicit database, the data source's default database is used.
        return database != null ? database : getSession().getDataSource().getDefaultObject();
    }

    @NotNull
    @Override
    public InfluxSession getSession() {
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
    public InfluxResultSet openResultSet() throws DBCException
    {
        // A result with no series gives a result set over a null series.
        QueryResult.Result result = queryResult.getResults().get(curResultsIndex);
        return new InfluxResultSet(
            this,
            result.getSeries() == null ? null : result.getSeries().get(curSeriesIndex));
    }

    @Override
    public DBCResultSet openGeneratedKeysResultSet() throws DBCException
    {
        throw new DBCException("Not implemented");
    }

    @Override
    public int getUpdateRowCount()
    {
        // -1 is reported for every statement and means no update count is available.
        return -1;
    }

    @Override
    public boolean nextResults() throws DBCException
    {
        final List<QueryResult.Result> results = queryResult.getResults();
        // With results [A with 2 series, B with 1] and the cursor at (0,0), successive calls give
        // (0,1) and true, then (1,0) and true, then false. The size checks keep the cursor from
        // moving past either list.
        if (results.size() > curResultsIndex) {
            final QueryResult.Result result = results.get(curResultsIndex);
            if (result.getSeries() != null && result.getSeries().size() > curSeriesIndex + 1) {
                curSeriesIndex++;
                return true;
            }
        }
        if (results.size() > curResultsIndex + 1) {
            curResultsIndex++;
            curSeriesIndex = 0;
            return true;
        }
        return false;
    }

    @Override
    public void close()
    {
        // Once the result is dropped, the statement can no longer open or advance results.
        queryResult = null;

        if (session.isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementClose(this, getUpdateRowCount());
        }
    }

    @Override
    public void setLimit(long offset, long limit) throws DBCException
    {
        this.offset = (int) offset;
        this.limit = (int) limit;
    }

    @Nullable
    @Override
    public Throwable[] getStatementWarnings() throws DBCException
    {
        return null;
    }

    @Override
    public void setStatementTimeout(int timeout) throws DBCException {

    }

    @Override
    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread runThread) throws DBException {
        // With a running thread, cancel interrupts that thread. With no thread there is nothing to
        // stop, so an exception is thrown instead.
        if (runThread != null) {
            runThread.interrupt();
        } else {
            throw new DBException("Influx query cancel not implemented");
        }
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
    ///////////////////////////////////////////////////
    ///////// Misc

    protected DBCException handleExecuteError(Throwable e)
    {
        // The error is recorded before it is wrapped so afterExecute can report it. A DBCException
        // is passed through as is, and anything else is wrapped together with the data source.
        executeError = e;
        if (e instanceof DBCException) {
            return (DBCException) e;
        } else {
            return new DBCException(e, session.getDataSource());
        }
    }

    protected void beforeExecute()
    {
        executeError = null;
        if (session.isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        }

        // afterExecute ends this block, so each beforeExecute call must be paired with an
        // afterExecute call.
        startBlock();
    }

    protected void afterExecute()
    {
        endBlock();

        if (session.isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, getUpdateRowCount(), executeError);
        }
    }

    protected void startBlock()
    {
        // The block is keyed by this statement and labelled with the name of the concrete
        // subclass.
        session.getProgressMonitor().startBlock(this, this.getClass().getSimpleName());
    }

    protected void endBlock()
    {
        session.getProgressMonitor().endBlock();
    }

    protected void setQueryResult(QueryResult queryResult)
    {

        // The cursor indexes are not reset here, so reading starts at the first series only while
        // both indexes are still zero.
        this.queryResult = queryResult;

    }
}
