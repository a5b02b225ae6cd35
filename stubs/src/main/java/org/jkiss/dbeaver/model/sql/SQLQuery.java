/* Stand-in for the host platform's SQLQuery: the text of one query and the connection it runs on. */
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataSource;

public class SQLQuery implements SQLScriptElement {
    private final DBPDataSource dataSource;
    private final String text;

    public SQLQuery(String text) {
        this(null, text);
    }

    public SQLQuery(DBPDataSource dataSource, String text) {
        this.dataSource = dataSource;
        this.text = text;
    }

    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public String getText() {
        return text;
    }
}
