/* Stand-in for the host platform's org.jkiss.dbeaver.model.connection.DBPDriver. */
package org.jkiss.dbeaver.model.connection;

public interface DBPDriver {
}
