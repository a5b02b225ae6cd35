/*
 * Binds a progress monitor and purpose to a Cassandra execution context and gives statements
 * access to the driver session and data source through it. prepareStatement chooses between a
 * simple statement for scripts and a server-prepared statement for other queries. Cancelling at
 * session level closes the execution context itself.
 */
package com.renritor.ent.cassandra.exec;

import com.datastax.driver.core.Session;
import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.model.CasExecutionContext;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.impl.AbstractSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Cassandra session implementation.
 */
public class CasSession extends AbstractSession {

    private final CasExecutionContext executionContext;

    public CasSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, CasExecutionContext executionContext) {
        super(monitor, purpose, taskTitle);
        this.executionContext = executionContext;
    }

    /**
     * Returns the driver session held by the execution context; statements use it both to prepare
     * queries and to execute them.
     */
    public Session getImpl() {
        return executionContext.getSession();
    }

    @NotNull
    @Override
    public CasExecutionContext getExecutionContext() {
        return executionContext;
    }

    @NotNull
    @Override
    public CasDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @NotNull
    @Override
    public DBCStatement prepareStatement(@NotNull DBCStatementType type, @NotNull String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        // Scripts run as simple statements; other statements are prepared so that their
        // parameters can be bound. scrollable, updatable and returnGeneratedKeys have no effect.
        if (type == DBCStatementType.SCRIPT) {
            return new CasSimpleStatement(this, query);
        }
        try {
            // prepare sends the query to the server, so a syntax error surfaces here and is
            // wrapped with the data source rather than at execution time.
            return new CasPreparedStatement(this, getImpl().prepare(query));
        } catch (Exception e) {
            throw new DBCException(e, getDataSource());
        }
    }

    /**
     * Unlike CasBaseStatement.cancelBlock, which cancels one pending query future, this ends the
     * whole execution context.
     */
    @Override
    public void cancelBlock() throws DBException {
        // Close execution context
        executionContext.close();
    }
}
