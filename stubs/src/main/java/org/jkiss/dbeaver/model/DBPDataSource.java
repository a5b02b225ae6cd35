// Stand-in for the host platform's DBPDataSource (a live connection).
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.sql.SQLDialect;

public interface DBPDataSource {
    String getName();

    DBPDataSourceContainer getContainer();

    SQLDialect getSQLDialect();
}
