// Stand-in for the host platform's default value handler.
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DefaultValueHandler implements DBDValueHandler {
    public static final DefaultValueHandler INSTANCE = new DefaultValueHandler();

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        return value == null ? "[NULL]" : value.toString();
    }
}
