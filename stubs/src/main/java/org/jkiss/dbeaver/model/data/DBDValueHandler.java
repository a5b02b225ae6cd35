/* Stand-in for the host platform's value handler (org.jkiss.dbeaver.model.data.DBDValueHandler). */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueHandler {

    Class<?> getValueObjectType(DBSTypedObject attribute);

    Object fetchValueObject(DBCSession session, DBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException;

    void bindValueObject(DBCSession session, DBCStatement statement, DBSTypedObject type, int index, Object value) throws DBCException;

    Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy) throws DBCException;

    String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format);
}
