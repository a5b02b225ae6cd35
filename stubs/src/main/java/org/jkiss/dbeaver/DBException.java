/* Stand-in for the host platform's org.jkiss.dbeaver.DBException (base checked exception). */
package org.jkiss.dbeaver;

public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }

    public DBException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
