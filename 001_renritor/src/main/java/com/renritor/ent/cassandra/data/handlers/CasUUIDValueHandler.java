/*
 * Converts values for Cassandra UUID columns into java.util.UUID and binds them through the
 * driver's setUUID, using one shared instance that declares no fields.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.renritor.ent.cassandra.exec.CasPreparedStatement;
import com.renritor.ent.cassandra.exec.CasSession;

import java.util.UUID;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasUUIDValueHandler extends CasBaseValueHandler {

    public static final CasUUIDValueHandler INSTANCE = new CasUUIDValueHandler();

    @NotNull
    @Override
    public Class<UUID> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return UUID.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        if (object == null) {
            return null;
        }
        if (object instanceof UUID) {
            // UUIDs are immutable, so the same object is returned even when copy is requested.
            return object;
        }
        // Other objects go through their string form; an empty string gives null, and a malformed
        // string makes UUID.fromString throw IllegalArgumentException rather than DBCException.
        String str = object.toString();
        if (str.isEmpty()) {
            return null;
        }
        return UUID.fromString(str);
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        statement.getBoundStatement().setUUID(paramIndex, (UUID) value);
    }
}
