/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDComposite (structured value). */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public interface DBDComposite extends DBDValue {

    DBSDataType getDataType();

    DBSAttributeBase[] getAttributes();

    Object getAttributeValue(DBSAttributeBase attribute) throws DBCException;

    void setAttributeValue(DBSAttributeBase attribute, Object value);
}
