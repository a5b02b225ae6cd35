/* Stand-in for the host platform's org.jkiss.utils.CommonUtils: string, boolean and enum helpers. */
package org.jkiss.utils;

import java.util.Collection;

public class CommonUtils {

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean isEmptyTrimmed(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean toBoolean(Object value) {
        return value != null && getBoolean(value.toString());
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
