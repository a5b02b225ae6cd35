/* Stand-in for the host platform's org.jkiss.dbeaver.utils.GeneralUtils. */
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import org.eclipse.core.runtime.Adapters;

public class GeneralUtils {

    public static <T> T adapt(Object object, Class<T> type) {
        return Adapters.adapt(object, type);
    }

    public static final String DEFAULT_ENCODING = "UTF-8";
    private static final String PLUGIN_ID = "org.jkiss.dbeaver";

    public static IStatus makeErrorStatus(String message) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }

    public static IStatus makeExceptionStatus(String message, Throwable error) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message, error);
    }

    public static IStatus makeExceptionStatus(Throwable ex) {
        // Keeps only the top message; the host nests a child status per cause.
        return new Status(IStatus.ERROR, "org.jkiss.dbeaver.model", ex.getMessage(), ex);
    }
}
