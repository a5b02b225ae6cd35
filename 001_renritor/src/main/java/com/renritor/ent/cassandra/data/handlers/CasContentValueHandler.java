/*
 * Handles binary columns as CasContentBytes objects bound to the session's data source. A read
 * converts a ByteBuffer, a byte array or existing content into that wrapper, and a null value
 * becomes an empty wrapper rather than null. A bind writes the wrapper's data as bytes. Display
 * text comes from the content object itself, with the default text used when it has none.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.renritor.ent.cassandra.data.CasContentBytes;
import com.renritor.ent.cassandra.exec.CasPreparedStatement;
import com.renritor.ent.cassandra.exec.CasSession;

import java.nio.ByteBuffer;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasContentValueHandler extends CasBaseValueHandler {

    public static final CasContentValueHandler INSTANCE = new CasContentValueHandler();

    @NotNull
    @Override
    public Class<DBDContent> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return DBDContent.class;
    }

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // The super call already runs getValueFromObject. The second call below hits the
        // CasContentBytes branch with copy false and returns that same object.
        Object value = super.fetchValueObject(session, resultSet, type, index);
        return getValueFromObject(session, type, value, false);
    }

    @Override
    public CasContentBytes getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        CasSession casSession = (CasSession) session;
        if (object == null) {
            // Null becomes an empty content object, so callers of this handler never receive null
            // from it.
            return new CasContentBytes(casSession.getDataSource());
        } else if (object instanceof CasContentBytes) {
            CasContentBytes src = (CasContentBytes) object;
            // With copy set, a new wrapper is built from the source's data. Without copy, the same
            // instance is shared.
            return copy ? new CasContentBytes(casSession.getDataSource(), src.getData()) : src;
        } else if (object instanceof ByteBuffer) {
            return new CasContentBytes(casSession.getDataSource(), (ByteBuffer) object);
        } else if (object instanceof byte[]) {
            // ByteBuffer.wrap shares the array rather than copying it, so later writes to the
            // array show through the content.
            return new CasContentBytes(casSession.getDataSource(), ByteBuffer.wrap((byte[]) object));
        } else {
            // Any other type, such as a String, is rejected.
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // Expects a CasContentBytes. Any other type fails the cast, and the base class wraps that
        // error.
        statement.getBoundStatement().setBytes(paramIndex, ((CasContentBytes)value).getData());
    }

    ///////////////////////////////////////////////////////////////
    // Datatype handlers

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        if (value instanceof DBDContent) {
            String result = ((DBDContent) value).getDisplayString(format);
            if (result == null) {
                // When the content has no display string, it is shown the same way as a null
                // value.
                return super.getValueDisplayString(column, null, format);
            } else {
                return result;
            }
        }
        return super.getValueDisplayString(column, value, format);
    }

}
