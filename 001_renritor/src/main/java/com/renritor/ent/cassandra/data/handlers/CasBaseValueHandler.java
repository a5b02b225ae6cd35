/*
 * Base class for the Cassandra value handlers, covering reads and parameter binding. A read takes
 * the raw attribute value from the result set and passes it to the subclass's getValueFromObject
 * with copy set to false. A bind sends null-like values straight to setToNull on the bound
 * statement and every other value to the subclass's bindParameter. Session and statement are cast
 * to the Cas types, so other implementations fail during binding.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.renritor.ent.cassandra.exec.CasPreparedStatement;
import com.renritor.ent.cassandra.exec.CasSession;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.impl.data.BaseValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class CasBaseValueHandler extends BaseValueHandler {

    private static final Log log = Log.getLog(CasBaseValueHandler.class);

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        Object value = resultSet.getAttributeValue(index);
        return getValueFromObject(session, type, value, false);
    }

    @Override
    public final void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject columnMetaData, int index, Object value) throws DBCException {
        try {
            // The null check comes first, so bindParameter implementations only ever see values
            // that DBUtils.isNullValue rejects.
            if (DBUtils.isNullValue(value)) {
                ((CasPreparedStatement)statement).getBoundStatement().setToNull(index);
            } else {
                bindParameter((CasSession) session, (CasPreparedStatement) statement, columnMetaData, index, value);
            }
        } catch (Exception e) {
            // Any failure is wrapped in one DBCException, including subclass DBCExceptions and
            // ClassCastExceptions from the casts.
            throw new DBCException("Error binding statement parameter", e);
        }
    }

    protected abstract void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException;
}
