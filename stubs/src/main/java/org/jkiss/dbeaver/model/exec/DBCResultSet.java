/* Stand-in for the host platform's DBCResultSet: rows read by a statement. */
package org.jkiss.dbeaver.model.exec;

public interface DBCResultSet extends AutoCloseable {
    DBCSession getSession();

    Object getAttributeValue(int index) throws DBCException;

    boolean nextRow() throws DBCException;

    DBCResultSetMetaData getMeta() throws DBCException;

    @Override
    void close();
}
