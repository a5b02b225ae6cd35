/* Stand-in for the host platform's org.jkiss.dbeaver.utils.GeneralUtils. */
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.Adapters;

public class GeneralUtils {

    public static <T> T adapt(Object object, Class<T> type) {
        return Adapters.adapt(object, type);
    }
}
