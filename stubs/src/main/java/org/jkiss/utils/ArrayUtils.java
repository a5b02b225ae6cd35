/* Stand-in for the host platform's org.jkiss.utils.ArrayUtils. */
package org.jkiss.utils;

public class ArrayUtils {

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
