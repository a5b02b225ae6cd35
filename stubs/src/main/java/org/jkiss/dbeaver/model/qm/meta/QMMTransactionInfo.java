// Stand-in for the host platform's org.jkiss.dbeaver.model.qm.meta.QMMTransactionInfo: a transaction of a connection.
package org.jkiss.dbeaver.model.qm.meta;

public class QMMTransactionInfo extends QMMObject {
    private final QMMConnectionInfo connection;

    public QMMTransactionInfo(long objectId, QMMConnectionInfo connection) {
        super(objectId);
        this.connection = connection;
    }

    public QMMConnectionInfo getConnection() {
        return connection;
    }
}
