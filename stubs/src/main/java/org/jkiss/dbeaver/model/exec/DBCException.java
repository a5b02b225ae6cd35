/* Stand-in for the host platform's org.jkiss.dbeaver.model.exec.DBCException (execution error). */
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

    public DBCException(Throwable cause, DBPDataSource dataSource) {
        super(cause);
    }
}
