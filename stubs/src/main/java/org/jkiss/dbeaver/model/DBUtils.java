/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBUtils. findValueHandler asks the data source
 * for its value-handler provider (as an adapter), with the connection's preferences. */
package org.jkiss.dbeaver.model;

import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DBUtils {

    public static DBDValueHandler findValueHandler(DBPDataSource dataSource, DBSTypedObject column) {
        if (dataSource instanceof IAdaptable) {
            DBDValueHandlerProvider provider = ((IAdaptable) dataSource).getAdapter(DBDValueHandlerProvider.class);
            if (provider != null) {
                return provider.getValueHandler(dataSource, dataSource.getContainer(), column);
            }
        }
        return null;
    }

    public static <T extends DBPNamedObject> T findObject(Collection<T> objects, String name) {
        if (objects != null) {
            for (T object : objects) {
                if (object.getName().equalsIgnoreCase(name)) {
                    return object;
                }
            }
        }
        return null;
    }

    public static boolean isNullValue(Object value) {
        return value == null || (value instanceof DBDValue && ((DBDValue) value).isNull());
    }
}
