// Stand-in for the host platform's general utilities.
package org.jkiss.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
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

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static <T> List<T> safeList(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    public static boolean equalObjects(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static String toString(Object object) {
        return object == null ? "" : object.toString();
    }

    public static boolean toBoolean(Object object) {
        return object != null && getBoolean(object.toString(), false);
    }

    public static boolean getBoolean(String value, boolean defaultValue) {
        return isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
