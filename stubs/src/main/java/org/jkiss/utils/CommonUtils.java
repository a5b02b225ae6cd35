// Stand-in for the host platform's string/value helpers (org.jkiss.utils.CommonUtils).
package org.jkiss.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CommonUtils {
    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static <T> List<T> safeList(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    public static boolean equalObjects(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static boolean getBoolean(String value, boolean defaultValue) {
        return isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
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
}
