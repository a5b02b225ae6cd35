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
