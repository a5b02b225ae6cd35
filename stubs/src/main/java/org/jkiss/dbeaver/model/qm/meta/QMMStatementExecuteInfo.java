// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.meta.QMMStatementExecuteInfo: one query execution.
package org.jkiss.dbeaver.model.qm.meta;

public class QMMStatementExecuteInfo extends QMMObject {
    private final QMMConnectionInfo connection;
    private final QMMTransactionInfo transaction;
    private final String queryString;

    public QMMStatementExecuteInfo(long objectId, QMMConnectionInfo connection, QMMTransactionInfo transaction, String queryString) {
        super(objectId);
        this.connection = connection;
        this.transaction = transaction;
        this.queryString = queryString;
    }

    public QMMConnectionInfo getConnection() {
        return connection;
    }

    public QMMTransactionInfo getTransaction() {
        return transaction;
    }

    public String getQueryString() {
        return queryString;
    }
}
