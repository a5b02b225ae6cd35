// Stand-in for the host platform's execution exception (org.jkiss.dbeaver.model.exec.DBCException).
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;

public class DBCException extends DBException {
    public DBCException(String message) {
        super(message);
    }

    public DBCException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The data source argument is ignored here, unlike the host platform, whose exception keeps
     * it.
     */
    public DBCException(Throwable cause, DBPDataSource dataSource) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
