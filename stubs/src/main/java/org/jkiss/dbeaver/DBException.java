// Stand-in for the host platform's base checked exception (org.jkiss.dbeaver.DBException).
package org.jkiss.dbeaver;

public class DBException extends Exception {
    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }
}
