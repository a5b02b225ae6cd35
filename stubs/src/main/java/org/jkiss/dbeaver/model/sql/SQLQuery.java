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

/* Stand-in for the host platform's SQLQuery: the text of one query. */
package org.jkiss.dbeaver.model.sql;

public class SQLQuery implements SQLScriptElement {
    private final String text;

    public SQLQuery(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}
