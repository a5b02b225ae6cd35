/* Stand-in for the host platform's org.jkiss.dbeaver.model.impl.struct.AbstractDataType (base of data types). */
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class AbstractDataType<DS extends DBPDataSource> implements DBSDataType {

    private final DS dataSource;

    protected AbstractDataType(DS dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DS getDataSource() {
        return dataSource;
    }

    @Override
    public String getName() {
        return getTypeName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource instanceof DBSObject ? (DBSObject) dataSource : null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
