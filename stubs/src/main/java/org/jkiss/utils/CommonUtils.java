// Stand-in for the host platform's utility class org.jkiss.utils.CommonUtils.
package org.jkiss.utils;

public class CommonUtils {

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }
}
