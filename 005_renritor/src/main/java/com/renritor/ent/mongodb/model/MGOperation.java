/*
 * Read-only view of one entry in currentOp's inprog list. Each getter reads its field (opid, op or
 * ns) straight from the wrapped object on every call.
 */
package com.renritor.ent.mongodb.model;

import com.mongodb.DBObject;

import org.jkiss.dbeaver.model.admin.sessions.DBAServerSession;
import org.jkiss.utils.CommonUtils;

/**
 * One server operation: an entry of currentOp's "inprog" list.
 */
public class MGOperation implements DBAServerSession {

    private final DBObject info;

    public MGOperation(DBObject info) {
        this.info = info;
    }

    public Object getId() {
        return info.get("opid");
    }

    public String getType() {
        return CommonUtils.toString(info.get("op"));
    }

    public String getNamespace() {
        return CommonUtils.toString(info.get("ns"));
    }

    @Override
    public String getActiveQuery() {
        Object command = info.get("command");
        // The command field wins, and query is used only when command is absent. For an entry that
        // has only a query field, that query's text is returned.
        return command == null ? CommonUtils.toString(info.get("query")) : command.toString();
    }

    @Override
    public String toString() {
        return getId() + " " + getType() + " " + getNamespace();
    }
}
