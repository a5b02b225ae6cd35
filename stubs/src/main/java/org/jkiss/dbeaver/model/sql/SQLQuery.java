// Stand-in for the host platform's SQLQuery: one query text of a script and the connection it runs on.
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataSource;

public class SQLQuery {
    private final DBPDataSource dataSource;
    private final String text;

    public SQLQuery(DBPDataSource dataSource, String text) {
        this.dataSource = dataSource;
        this.text = text;
    }

    public DBPDataSource getDataSource() {
        return dataSource;
    }

    public String getText() {
        return text;
    }
}
