/* Stand-in for the host platform's GeneralUtils: statuses and encoding defaults. */
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GeneralUtils {
    public static final String DEFAULT_ENCODING = "UTF-8";
    private static final String PLUGIN_ID = "org.jkiss.dbeaver";

    public static IStatus makeErrorStatus(String message) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }

    public static IStatus makeExceptionStatus(String message, Throwable error) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message, error);
    }

    public static IStatus makeExceptionStatus(Throwable error) {
        return makeExceptionStatus(error.getMessage() == null ? error.getClass().getName() : error.getMessage(), error);
    }
}
