// Stand-in for the host platform's SQL-capable data source (org.jkiss.dbeaver.model.sql.SQLDataSource).
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface SQLDataSource extends DBPDataSource {
    SQLDialect getSQLDialect();
}
