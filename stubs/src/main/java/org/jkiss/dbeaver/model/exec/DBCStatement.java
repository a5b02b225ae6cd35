// Stand-in for the host platform's statement.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.runtime.DBRBlockingObject;

public interface DBCStatement extends DBRBlockingObject, AutoCloseable {

    DBCSession getSession();

    String getQueryString();

    DBCExecutionSource getStatementSource();

    void setStatementSource(DBCExecutionSource source);

    boolean executeStatement() throws DBCException;

    void addToBatch() throws DBCException;

    int[] executeStatementBatch() throws DBCException;

    DBCResultSet openResultSet() throws DBCException;

    DBCResultSet openGeneratedKeysResultSet() throws DBCException;

    int getUpdateRowCount() throws DBCException;

    boolean nextResults() throws DBCException;

    void setLimit(long offset, long limit) throws DBCException;

    Throwable[] getStatementWarnings() throws DBCException;

    void setStatementTimeout(int timeout) throws DBCException;

    @Override
    void close();
}
