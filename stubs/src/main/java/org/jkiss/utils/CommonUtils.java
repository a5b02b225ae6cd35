/* Stand-in for the host platform's org.jkiss.utils.CommonUtils (general helpers). */
package org.jkiss.utils;

import java.util.Collection;
import java.util.Objects;

public class CommonUtils {

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean equalObjects(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static boolean toBoolean(Object object) {
        return object != null && (object instanceof Boolean ? (Boolean) object : Boolean.parseBoolean(object.toString().trim()));
    }

    public static int toInt(Object object, int def) {
        if (object == null || object.toString().isBlank()) {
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

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }
}
