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

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isEmptyTrimmed(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    public static boolean getBoolean(String value) {
        return Boolean.parseBoolean(value) || "1".equals(value) || "yes".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
    }

    public static boolean getBoolean(Object value, boolean defaultValue) {
        if (value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0)) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return getBoolean(value.toString());
    }

    public static boolean getBoolean(Object value, Boolean defaultValue) {
        return getBoolean(value, defaultValue != null && defaultValue);
    }

    public static <T extends Enum<T>> T valueOf(Class<T> type, String name, T defaultValue) {
        if (isEmpty(name)) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }
}
