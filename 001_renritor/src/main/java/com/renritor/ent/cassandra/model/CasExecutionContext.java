/*
 * Holds one driver Session opened from the data source's Cluster. connect must be called before
 * getSession returns anything. It uses the connection's database name as the keyspace, or opens a
 * session with no keyspace when that name is empty. Sessions handed out by openSession are
 * lightweight wrappers around this context and its driver session.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.Session;
import com.renritor.ent.cassandra.exec.CasSession;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

/**
 * One driver session of a Cassandra data source, bound to the connection's keyspace.
 */
public class CasExecutionContext implements DBCExecutionContext {

    private final CasDataSource dataSource;
    private final String contextName;
    /**
     * volatile so that a session assigned by connect on one thread is seen by readers on other
     * threads. It stays null until connect succeeds.
     */
    private volatile Session session;

    public CasExecutionContext(CasDataSource dataSource, String contextName) {
        this.dataSource = dataSource;
        this.contextName = contextName;
    }

    public void connect(DBRProgressMonitor monitor) throws DBCException {
        monitor.subTask("Open Cassandra session");
        String keyspace = dataSource.getContainer().getActualConnectionConfiguration().getDatabaseName();
        try {
            // Driver failures, such as an unknown keyspace or an unreachable host, are wrapped in
            // a DBCException tied to the data source.
            session = CommonUtils.isEmpty(keyspace) ? dataSource.getCluster().connect() : dataSource.getCluster().connect(keyspace);
        } catch (Exception e) {
            throw new DBCException(e, dataSource);
        }
    }

    public Session getSession() {
        return session;
    }

    @Override
    public String getContextName() {
        return contextName;
    }

    @Override
    public CasDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isConnected() {
        // False before a successful connect and after the driver session has been closed.
        return session != null && !session.isClosed();
    }

    @Override
    public CasSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task) {
        return new CasSession(monitor, purpose, task, this);
    }

    @Override
    public void close() {
        // The reference is kept after closing, so isConnected reports false from the session's
        // closed state rather than from a null check.
        if (session != null) {
            session.close();
        }
    }
}
