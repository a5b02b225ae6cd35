/* Stand-in for the host platform's DBUtils: helpers over data source objects. */
package org.jkiss.dbeaver.model;

import java.util.Collection;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBUtils {

    public static <T extends DBSObject> T findObject(Collection<T> objects, String name) {
        if (objects != null) {
            for (T object : objects) {
                if (object.getName().equals(name)) {
                    return object;
                }
            }
        }
        return null;
    }

    /** Opens a utility session on the default context of the object's data source. */
    public static DBCSession openUtilSession(DBRProgressMonitor monitor, DBSObject object, String task) {
        return object.getDataSource().getDefaultInstance().getDefaultContext(false)
            .openSession(monitor, DBCExecutionPurpose.UTIL, task);
    }
}
