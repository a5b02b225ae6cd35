// Stand-in for the host platform's error classifier (org.jkiss.dbeaver.model.DBPErrorAssistant).
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPErrorAssistant {
    enum ErrorType {
        NORMAL, CONNECTION_LOST, DRIVER_CLASS_MISSING, PERMISSION_DENIED
    }

    class ErrorPosition {
        public int line = -1;
        public int position = -1;
    }

    ErrorType discoverErrorType(Throwable error);

    ErrorPosition[] getErrorPosition(DBRProgressMonitor monitor, DBCExecutionContext context, String query, Throwable error);
}
