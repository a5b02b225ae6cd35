/*
 * Converts ascii, text and varchar column values to and from Java strings for display and for
 * binding statement parameters.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.renritor.ent.cassandra.exec.CasPreparedStatement;
import com.renritor.ent.cassandra.exec.CasSession;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Handles ascii, text and varchar columns as String.
 */
public class CasStringValueHandler extends CasBaseValueHandler {

    /**
     * One shared instance. The handler keeps no per-column state, so the same object can serve
     * every string column.
     */
    public static final CasStringValueHandler INSTANCE = new CasStringValueHandler();

    @NotNull
    @Override
    public Class<String> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return String.class;
    }

    @Override
    public String getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        // Any non-null object becomes its toString() text, so a value of another class still shows
        // as text. Null stays null rather than becoming the string "null".
        return object == null ? null : object.toString();
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The value is bound by its toString() form at the driver's bound-statement index, so a
        // non-String value is sent as its text.
        statement.getBoundStatement().setString(paramIndex, value.toString());
    }
}
