/* Stand-in for the host platform's org.jkiss.dbeaver.model.impl.data.BaseValueHandler (base of value handlers). */
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class BaseValueHandler implements DBDValueHandler {

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        return DBValueFormatting.getDefaultValueDisplayString(value, format);
    }
}
