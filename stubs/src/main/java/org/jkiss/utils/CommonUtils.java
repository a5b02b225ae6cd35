/* Stand-in for the host platform's org.jkiss.utils.CommonUtils: null-safe string and collection checks. */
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

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }
}
