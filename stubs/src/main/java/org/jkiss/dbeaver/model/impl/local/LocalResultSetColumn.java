// Stand-in for the host platform's in-memory result column.
package org.jkiss.dbeaver.model.impl.local;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCResultSet;

public class LocalResultSetColumn implements DBCAttributeMetaData {
    protected final DBCResultSet resultSet;
    private final int index;
    private final String label;
    private final DBPDataKind dataKind;

    public LocalResultSetColumn(DBCResultSet resultSet, int index, String label, DBPDataKind dataKind) {
        this.resultSet = resultSet;
        this.index = index;
        this.label = label;
        this.dataKind = dataKind;
    }

    @Override
    public int getOrdinalPosition() {
        return index;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public DBPDataKind getDataKind() {
        return dataKind;
    }
}
