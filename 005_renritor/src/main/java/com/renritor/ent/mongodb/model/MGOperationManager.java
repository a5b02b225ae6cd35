/*
 * Lists and ends the server operations of one data source by sending admin commands through its
 * execution context's client. getSessions sends currentOp and wraps each inprog entry as an
 * MGOperation. alterSession sends killOp for one operation when asked to kill it. Both go through
 * runAdminCommand, which turns any reply that is not ok into a DBException.
 */
package com.renritor.ent.mongodb.model;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.utils.CommonUtils;

/**
 * Server operations of a Mongo data source: currentOp lists them, killOp ends one.
 */
public class MGOperationManager implements DBAServerSessionManager<MGOperation> {

    public static final String OPTION_SHOW_ALL = "showAll";

    private final MongoDataSource dataSource;

    public MGOperationManager(MongoDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public MongoDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public Collection<MGOperation> getSessions(DBCSession session, Map<String, Object> options) throws DBException {
        BasicDBObject command = new BasicDBObject("currentOp", 1);
        if (CommonUtils.toBoolean(options.get(OPTION_SHOW_ALL))) {
            // With showAll true the command becomes {currentOp: 1, $all: true}; otherwise only
            // {currentOp: 1} is sent.
            command.put("$all", true);
        }
        CommandResult result = runAdminCommand(command);
        List<MGOperation> operations = new ArrayList<>();
        Object inprog = result.get("inprog");
        // A reply without an inprog list gives an empty result, not an error.
        if (inprog instanceof List) {
            for (Object op : (List<?>) inprog) {
                operations.add(new MGOperation((DBObject) op));
            }
        }
        return operations;
    }

    @Override
    public void alterSession(DBCSession session, MGOperation operation, Map<String, Object> options) throws DBException {
        if (CommonUtils.toBoolean(options.get("kill"))) {
            // An options map without a true kill entry leaves the operation untouched.
            runAdminCommand(new BasicDBObject("killOp", 1).append("op", operation.getId()));
        }
    }

    private CommandResult runAdminCommand(DBObject command) throws DBException {
        DB admin = dataSource.getExecutionContext().getClient().getDB("admin");
        CommandResult result = admin.command(command);
        if (!result.ok()) {
            // BasicDBObject keeps insertion order, so the first key is the command name, as in
            // "Mongo command killOp failed: ...".
            throw new DBException("Mongo command " + command.keySet().iterator().next() + " failed: " + result.getErrorMessage());
        }
        return result;
    }
}
