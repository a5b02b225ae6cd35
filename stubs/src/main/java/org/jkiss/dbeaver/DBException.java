/* Stand-in for the host platform's org.jkiss.dbeaver.DBException: the checked error of database work. */
package org.jkiss.dbeaver;

public class DBException extends Exception {
    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }
}
