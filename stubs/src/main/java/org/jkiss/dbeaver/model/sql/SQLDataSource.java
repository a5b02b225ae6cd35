/* Stand-in for the host platform's org.jkiss.dbeaver.model.sql.SQLDataSource (a data source with an SQL dialect). */
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface SQLDataSource extends DBPDataSource {
    SQLDialect getSQLDialect();
}
