// Stand-in for the host platform's model helpers (org.jkiss.dbeaver.model.DBUtils).
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBUtils {
    /** Receivers of object select events; the host's navigator is one. */
    public static final List<BiConsumer<DBSObject, Boolean>> SELECT_LISTENERS = new CopyOnWriteArrayList<>();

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

    public static <T extends DBPNamedObject> Comparator<T> nameComparator() {
        return (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName());
    }

    public static void fireObjectSelect(DBSObject object, boolean select) {
        for (BiConsumer<DBSObject, Boolean> listener : SELECT_LISTENERS) {
            listener.accept(object, select);
        }
    }

    public static String getClientApplicationName(DBPDataSourceContainer container, String purpose) {
        String name = "Renritor - " + container.getName();
        return purpose == null ? name : name + " - " + purpose;
    }

    /** Opens a utility session on the default context of the object's data source. */
    public static DBCSession openUtilSession(DBRProgressMonitor monitor, DBSObject object, String task) {
        return object.getDataSource().getDefaultInstance().getDefaultContext(false)
            .openSession(monitor, DBCExecutionPurpose.UTIL, task);
    }
}
