/*
 * Holds one MongoClient for a data source. connect asks the data source for a client, runs
 * buildInfo on the admin database and keeps the reply for getBuildInfo. Sessions opened here reach
 * the client through this context, and close releases it.
 */
package com.renritor.ent.mongodb.exec;

import com.mongodb.MongoClient;
import com.renritor.ent.mongodb.model.MongoDataSource;

import org.bson.Document;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * One Mongo client connection of a data source.
 */
public class MongoExecutionContext extends AbstractExecutionContext<MongoDataSource> {

    private MongoClient client;
    private Document buildInfo;

    public MongoExecutionContext(MongoDataSource dataSource, String purpose) {
        super(dataSource, purpose);
    }

    public void connect(DBRProgressMonitor monitor) throws DBException {
        monitor.subTask("Open Mongo connection");
        client = dataSource.createClient();
        try {
            // The driver connects lazily: the first command opens the connection
            buildInfo = client.getDatabase("admin").runCommand(new Document("buildInfo", 1));
        } catch (Exception e) {
            // On failure the half-opened client is closed and cleared, so getClient returns null
            // rather than a client that never reached the server. The driver's exception is kept
            // as the cause of the DBException.
            client.close();
            client = null;
            throw new DBException("Error connecting to Mongo: " + e.getMessage(), e);
        }
    }

    public MongoClient getClient() {
        return client;
    }

    public Document getBuildInfo() {
        return buildInfo;
    }

    @Override
    public MongoSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task) {
        return new MongoSession(monitor, purpose, task, this);
    }

    @Override
    public void close() {
        // The null check lets close run twice, or after a failed connect, without error.
        if (client != null) {
            client.close();
            client = null;
        }
    }
}
