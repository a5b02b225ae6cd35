// Stand-in for the host platform's org.jkiss.utils.CommonUtils (string and collection helpers).
package org.jkiss.utils;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class CommonUtils {
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Object[] value) {
        return value == null || value.length == 0;
    }

    public static String toString(Object object) {
        return object == null ? "" : object.toString();
    }

    public static int toInt(Object object, int def) {
        if (object == null) {
            return def;
        }
        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        try {
            return Integer.parseInt(object.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean equalObjects(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }
}
