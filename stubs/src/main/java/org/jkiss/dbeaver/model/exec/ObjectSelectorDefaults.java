/* Part of the DBCExecutionContext stand-in: context defaults read from and written to the data source's
 * selected default object (DBSObjectSelector), as data sources without catalog/schema contexts keep them. */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectSelector;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

class ObjectSelectorDefaults implements DBCExecutionContextDefaults<DBSCatalog, DBSSchema> {
    private final DBPDataSource dataSource;

    ObjectSelectorDefaults(DBPDataSource dataSource) {
        this.dataSource = dataSource;
    }

    private DBSObject getDefault() {
        return dataSource instanceof DBSObjectSelector selector ? selector.getDefaultObject() : null;
    }

    @Override
    public DBSCatalog getDefaultCatalog() {
        return getDefault() instanceof DBSCatalog catalog ? catalog : null;
    }

    @Override
    public DBSSchema getDefaultSchema() {
        return getDefault() instanceof DBSSchema schema ? schema : null;
    }

    @Override
    public void setDefaultCatalog(DBRProgressMonitor monitor, DBSCatalog catalog, DBSSchema schema) throws DBException {
        select(monitor, schema != null ? schema : catalog);
    }

    @Override
    public void setDefaultSchema(DBRProgressMonitor monitor, DBSSchema schema) throws DBException {
        select(monitor, schema);
    }

    private void select(DBRProgressMonitor monitor, DBSObject object) throws DBException {
        if (!(dataSource instanceof DBSObjectSelector selector) || !selector.supportsDefaultChange()) {
            throw new DBException("Data source does not support default object change");
        }
        selector.setDefaultObject(monitor, object);
    }
}
