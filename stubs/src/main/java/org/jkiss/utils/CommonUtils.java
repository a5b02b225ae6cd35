// Stand-in for the host platform's string/value helpers (org.jkiss.utils.CommonUtils).
package org.jkiss.utils;

public class CommonUtils {
    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String toString(Object object) {
        return object == null ? "" : object.toString();
    }

    public static String toString(Object object, String def) {
        return object == null ? def : object.toString();
    }

    public static int toInt(Object object) {
        if (object == null) {
            return 0;
        }
        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        try {
            return Integer.parseInt(object.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean toBoolean(Object object) {
        return object != null && (object instanceof Boolean ? (Boolean) object : Boolean.parseBoolean(object.toString().trim()));
    }
}
