/* Stand-in for the host platform's SQLQueryResult: the outcome of one query. */
package org.jkiss.dbeaver.model.sql;

public class SQLQueryResult {
    private final SQLQuery statement;
    private Throwable error;
    private long rowCount;

    public SQLQueryResult(SQLQuery statement) {
        this.statement = statement;
    }

    public SQLQuery getStatement() {
        return statement;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }
}
