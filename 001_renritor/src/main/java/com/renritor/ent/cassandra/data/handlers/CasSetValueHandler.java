/*
 * Converts values for Cassandra set columns into CasSetValue objects and binds them to prepared
 * statements. One shared INSTANCE serves every caller: getValueFromObject normalizes the input,
 * and bindParameter hands the result of makeSet to the driver's bound statement.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.data.CasSetValue;
import com.renritor.ent.cassandra.exec.CasPreparedStatement;
import com.renritor.ent.cassandra.exec.CasSession;
import com.renritor.ent.cassandra.model.CasDataSource;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasSetValueHandler extends CasComplexValueHandler {

    /**
     * The class declares no fields of its own, so one instance is shared.
     */
    public static final CasSetValueHandler INSTANCE = new CasSetValueHandler();

    @NotNull
    @Override
    public Class<CasSetValue> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return CasSetValue.class;
    }

    @Override
    public CasSetValue getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        // A null input still yields a CasSetValue rather than null, built from a null source with
        // text as its element type.
        if (object == null) {
            return new CasSetValue((CasDataSource)session.getDataSource(), null, DataType.text());
        }
        if (object instanceof CasSetValue) {
            return copy ? new CasSetValue((CasDataSource)session.getDataSource(), (CasSetValue) object) : (CasSetValue) object;
        }
        // Any input that is neither null nor a CasSetValue is rejected.
        throw new DBCException("Unsupported set type: " + object.getClass().getName());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The cast requires value to be a CasSetValue; anything else throws ClassCastException.
        statement.getBoundStatement().setSet(paramIndex, ((CasSetValue)value).makeSet());
    }
}
