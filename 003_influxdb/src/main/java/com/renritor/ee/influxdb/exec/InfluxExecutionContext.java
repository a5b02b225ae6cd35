/*
 * Holds one InfluxDB client connection for a data source, together with the consistency level
 * applied to it. connect opens the client from the container's actual connection settings and
 * pings the server. It then applies a consistency level from a provider property when that
 * property names a valid level, runs the framework's context bootstrap, and registers the context
 * with the data source. The container is marked as initiating for the whole connect call.
 * openSession creates sessions bound to this context, and close shuts the client and unregisters
 * the context.
 */
package com.renritor.ee.influxdb.exec;

import com.renritor.ee.influxdb.model.InfluxDataSource;

import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBFactory;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.utils.CommonUtils;

/**
 * InfluxExecutionContext
 */
public class InfluxExecutionContext extends AbstractExecutionContext<InfluxDataSource>
{
    private static final Log log = Log.getLog(InfluxExecutionContext.class);

    /**
     * Null until connect creates the client. getInfluxDB, checkContextAlive, close and
     * setCurrentConsistencyLevel all use it.
     */
    private InfluxDB influxDB;
    /**
     * Starts at ONE and keeps that value if the provider property is absent or invalid.
     */
    private InfluxDB.ConsistencyLevel currentConsistencyLevel = InfluxDB.ConsistencyLevel.ONE;

    public InfluxExecutionContext(InfluxDataSource dataSource, String contextName) {
        super(dataSource, contextName);
    }

    public InfluxDB getInfluxDB() {
        return influxDB;
    }

    public void connect(DBRProgressMonitor monitor) throws DBCException
    {
        connect(monitor, null, null);
    }

    public void connect(DBRProgressMonitor monitor, Boolean reflect, @Nullable Integer port) throws DBCException {

        // Initiation is marked for the container here and cleared in the finally block, even when
        // connecting fails.
        DBExecUtils.startContextInitiation(dataSource.getContainer());
        try {
            monitor.subTask("Open influx session");

            final DBPConnectionConfiguration cfg = dataSource.getContainer().getActualConnectionConfiguration();

            influxDB = InfluxDBFactory.connect(cfg.getUrl(), cfg.getUserName(), cfg.getUserPassword());

            // The ping makes an unreachable server fail during connect rather than on the first
            // query.
            influxDB.ping();

            String consistencyLevel = dataSource.getContainer().getActualConnectionConfiguration().getProviderProperty("@dbeaver-default.consistency.level@");
            if (!CommonUtils.isEmpty(consistencyLevel)) {
                try {
                    // valueOf needs the exact enum name, such as QUORUM. Any other text is logged
                    // at debug level, and the current level is kept.
                    currentConsistencyLevel = InfluxDB.ConsistencyLevel.valueOf(consistencyLevel);
                } catch (IllegalArgumentException e) {
                    log.debug("Bad default consistency level: " + consistencyLevel);
                }
            }
            // The level is applied even when the property is absent, so the client always carries
            // the level tracked here.
            influxDB.setConsistency(currentConsistencyLevel);

            super.initContextBootstrap(monitor, true);

            // Registration comes last, so the context is added to the data source only after the
            // connection and the bootstrap both succeed.
            dataSource.addExecutionContext(this);
        } catch (Exception e) {
            // The client of a failed connect is closed, so its HTTP resources are not kept.
            if (influxDB != null) {
                influxDB.close();
            }
            // Every exception raised in the try block is rethrown as a DBCException tied to this
            // data source.
            throw new DBCException(e, dataSource);
        } finally {
            DBExecUtils.finishContextInitiation(dataSource.getContainer());
        }
    }

    @Override
    public @NotNull InfluxSession openSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String taskTitle) {
        return new InfluxSession(monitor, purpose, taskTitle, this);
    }

    @Override
    public void checkContextAlive(DBRProgressMonitor monitor) throws DBException {
        try {
            // Reading the version forces a round trip to the server, and any failure from the
            // client is wrapped as a DBException.
            influxDB.ping().getVersion();
        } catch (Exception e) {
            throw new DBException("Error pinging Influx", e);
        }
    }

    @Override
    public DBSInstance getOwnerInstance()
    {
        return dataSource;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @NotNull
    @Override
    public DBCExecutionContext.InvalidateResult invalidateContext(@NotNull DBRProgressMonitor monitor, boolean closeOnFailure) throws DBException {
        return DBCExecutionContext.InvalidateResult.RECONNECTED;
    }

    @Override
    public void close()
    {
        influxDB.close();
        // Unregistering from the data source and closing the framework context happen under this
        // object's lock; the client itself is closed before the lock is taken.
        synchronized (this) {
            this.dataSource.removeExecutionContext(this);
            super.closeContext();
        }
    }

    public InfluxDB.ConsistencyLevel getCurrentConsistencyLevel() {
        return currentConsistencyLevel;
    }

    public void setCurrentConsistencyLevel(InfluxDB.ConsistencyLevel currentConsistencyLevel) {
        this.currentConsistencyLevel = currentConsistencyLevel;
        // The new level is applied to the live client at once, so connect must have created the
        // client first.
        this.influxDB.setConsistency(this.currentConsistencyLevel);
    }
}
