/* Stand-in for the host platform's org.jkiss.dbeaver.utils.GeneralUtils. */
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import org.eclipse.core.runtime.Adapters;

public class GeneralUtils {

    public static <T> T adapt(Object object, Class<T> type) {
        return Adapters.adapt(object, type);
    }

    public static IStatus makeExceptionStatus(Throwable ex) {
        return new Status(IStatus.ERROR, "org.jkiss.dbeaver.model", ex.getMessage(), ex);
    }
}
