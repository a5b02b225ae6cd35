/*
 * Maps boolean columns to Boolean for both reading and binding.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.renritor.ent.cassandra.exec.CasPreparedStatement;
import com.renritor.ent.cassandra.exec.CasSession;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.utils.CommonUtils;

/**
 * Handles boolean columns as Boolean. Null stays null; every other input goes through
 * CommonUtils.toBoolean.
 */
public class CasBooleanValueHandler extends CasBaseValueHandler {

    /**
     * The handler holds no fields, so this single shared instance serves every boolean column.
     */
    public static final CasBooleanValueHandler INSTANCE = new CasBooleanValueHandler();

    @NotNull
    @Override
    public Class<Boolean> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return Boolean.class;
    }

    @Override
    public Boolean getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        return object == null ? null : CommonUtils.toBoolean(object);
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The base class already sends null values to setToNull, so a non-null value reaches this
        // point. It is converted with the same rule used when reading, so a non-Boolean input
        // binds as whatever CommonUtils.toBoolean yields.
        statement.getBoundStatement().setBool(paramIndex, getValueFromObject(session, paramType, value, false));
    }

}
