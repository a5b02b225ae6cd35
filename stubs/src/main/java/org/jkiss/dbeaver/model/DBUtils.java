// Stand-in for the host platform's model utilities.
package org.jkiss.dbeaver.model;

import java.util.Collection;
import java.util.Comparator;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBUtils {
    private static final Log log = Log.getLog(DBUtils.class);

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

    /** The host sends this to its navigator; here no navigator listens, so it is only logged. */
    public static void fireObjectSelect(DBSObject object, boolean select) {
        log.debug((select ? "Selected " : "Deselected ") + object.getName());
    }
}
