/* Stand-in for the host platform's DBCStatement: one statement of a session. */
package org.jkiss.dbeaver.model.exec;

public interface DBCStatement extends AutoCloseable {
    boolean executeStatement() throws DBCException;

    DBCResultSet openResultSet() throws DBCException;

    void setLimit(long offset, long limit) throws DBCException;

    @Override
    void close();
}
