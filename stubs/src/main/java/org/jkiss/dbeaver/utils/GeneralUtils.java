/* Stand-in for the host platform's org.jkiss.dbeaver.utils.GeneralUtils. */
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GeneralUtils {

    public static IStatus makeExceptionStatus(Throwable ex) {
        return new Status(IStatus.ERROR, "org.jkiss.dbeaver.model", ex.getMessage(), ex);
    }
}
