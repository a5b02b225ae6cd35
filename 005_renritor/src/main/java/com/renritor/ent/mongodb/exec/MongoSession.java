/*
 * A session that carries only the MongoExecutionContext it was opened on. The context and the data
 * source it reports both come from that one object, the data source through the context's
 * getDataSource.
 */
package com.renritor.ent.mongodb.exec;

import com.renritor.ent.mongodb.model.MongoDataSource;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.impl.AbstractSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Mongo session: a unit of work on an execution context's client.
 */
public class MongoSession extends AbstractSession {

    private final MongoExecutionContext executionContext;

    public MongoSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, MongoExecutionContext executionContext) {
        super(monitor, purpose, taskTitle);
        this.executionContext = executionContext;
    }

    @Override
    public MongoExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public MongoDataSource getDataSource() {
        // Delegating keeps the session and its context on the same data source.
        return executionContext.getDataSource();
    }
}
