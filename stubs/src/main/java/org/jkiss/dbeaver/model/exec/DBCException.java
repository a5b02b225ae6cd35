// Stand-in for the host platform's execution exception.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;

public class DBCException extends DBException {

    public DBCException(String message) {
        super(message);
    }

    public DBCException(Throwable cause, DBPDataSource dataSource) {
        super(cause.getMessage(), cause);
    }
}
