// Stand-in for the host platform's result set.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.data.DBDValueMeta;

public interface DBCResultSet extends AutoCloseable {

    DBCSession getSession();

    DBCStatement getSourceStatement();

    Object getAttributeValue(int index) throws DBCException;

    Object getAttributeValue(String name) throws DBCException;

    DBDValueMeta getAttributeValueMeta(int index) throws DBCException;

    DBDValueMeta getRowMeta() throws DBCException;

    boolean nextRow() throws DBCException;

    boolean moveTo(int position) throws DBCException;

    DBCResultSetMetaData getMeta() throws DBCException;

    String getResultSetName() throws DBCException;

    @Override
    void close();
}
