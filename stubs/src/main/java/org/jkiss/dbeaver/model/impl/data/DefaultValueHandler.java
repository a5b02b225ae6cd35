// Stand-in for the host platform's default value handler: values pass as they are.
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DefaultValueHandler extends BaseValueHandler {
    public static final DefaultValueHandler INSTANCE = new DefaultValueHandler();

    @Override
    public Class<?> getValueObjectType(DBSTypedObject attribute) {
        return Object.class;
    }

    @Override
    public Object fetchValueObject(DBCSession session, DBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException {
        return resultSet.getAttributeValue(index);
    }

    @Override
    public void bindValueObject(DBCSession session, DBCStatement statement, DBSTypedObject type, int index, Object value) throws DBCException {
        throw new DBCException("Parameter binding is not supported by " + session.getDataSource());
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy) {
        return object;
    }
}
