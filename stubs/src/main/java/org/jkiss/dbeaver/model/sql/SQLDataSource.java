// Stand-in for the host platform's data source that speaks a SQL-like language.
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface SQLDataSource extends DBPDataSource {

    SQLDialect getSQLDialect();
}
