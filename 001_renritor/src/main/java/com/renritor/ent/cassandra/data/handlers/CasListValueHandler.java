/*
 * Handles list columns as CasListValue objects. A read accepts only null or an existing
 * CasListValue, and binding turns the value into a plain list for the driver.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.data.CasListValue;
import com.renritor.ent.cassandra.exec.CasPreparedStatement;
import com.renritor.ent.cassandra.exec.CasSession;
import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.model.CasTypedObject;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasListValueHandler extends CasComplexValueHandler {

    /**
     * The handler holds no fields, so one shared instance serves every list column.
     */
    public static final CasListValueHandler INSTANCE = new CasListValueHandler();

    @NotNull
    @Override
    public Class<CasListValue> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return CasListValue.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        if (object == null) {
            // Null yields a CasListValue with null contents, never null, typed by the column's
            // driver type where the column carries one.
            return new CasListValue((CasDataSource) session.getDataSource(), null,
                type instanceof CasTypedObject ? ((CasTypedObject) type).getCasDataType() : DataType.text());
        }
        if (object instanceof CasListValue) {
            // With copy set, the copy constructor builds a new CasListValue for the session's data
            // source. Otherwise the same instance is returned.
            return copy ? new CasListValue((CasDataSource) session.getDataSource(), (CasListValue) object) : (CasListValue) object;
        }
        // Any other type, such as a plain java.util.List from the driver, is rejected.
        throw new DBCException("Unsupported list type: " + object.getClass().getName());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // makeList builds the list passed to the driver. A null value never gets here, because the
        // base class binds it with setToNull.
        statement.getBoundStatement().setList(paramIndex, ((CasListValue) value).makeList());
    }

}
