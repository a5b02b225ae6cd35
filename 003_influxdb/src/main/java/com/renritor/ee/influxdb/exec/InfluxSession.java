/*
 * Session on one InfluxExecutionContext, from which it takes both the data source and the InfluxDB
 * client used by statements. prepareStatement turns any statement type into an
 * InfluxSelectStatement over the trimmed text. The scrollable, updatable and generated-key flags
 * do not affect it. It passes no explicit database to the statement. Cancelling a blocked session
 * always throws.
 */
package com.renritor.ee.influxdb.exec;

import com.renritor.ee.influxdb.model.InfluxDataSource;

import org.influxdb.InfluxDB;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.impl.AbstractSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class InfluxSession extends AbstractSession {
    private final static Log log = Log.getLog(InfluxSession.class);

    private final InfluxExecutionContext executionContext;

    public InfluxSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, InfluxExecutionContext executionContext) {
        super(monitor, purpose, taskTitle);
        this.executionContext = executionContext;
    }

    @NotNull
    @Override
    public InfluxExecutionContext getExecutionContext() {
        return executionContext;
    }

    @NotNull
    @Override
    public InfluxDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @NotNull
    @Override
    public DBCStatement prepareStatement(@NotNull DBCStatementType type, @NotNull String queryText, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        // Trimming puts the first keyword at the start of the text, where InfluxSelectStatement
        // looks for "select" before appending LIMIT and OFFSET.
        queryText = queryText.trim();
        return new InfluxSelectStatement(this, null, queryText);
    }

    @Override
    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread blockingThread) throws DBException {
        // Callers that try to cancel a running session get this exception instead of an
        // interrupted query.
        throw new DBException("Influx session cancel not implemented");
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Statements run their queries through this client via getSession().getInfluxDB().
     */
    public InfluxDB getInfluxDB() {
        return executionContext.getInfluxDB();
    }
}
