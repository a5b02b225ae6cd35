/* Stand-in for the host platform's DBCExecutionContextDefaults: the current catalog and schema of a context. */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public interface DBCExecutionContextDefaults<CATALOG extends DBSCatalog, SCHEMA extends DBSSchema> {
    CATALOG getDefaultCatalog();

    SCHEMA getDefaultSchema();

    void setDefaultCatalog(DBRProgressMonitor monitor, CATALOG catalog, SCHEMA schema) throws DBException;

    void setDefaultSchema(DBRProgressMonitor monitor, SCHEMA schema) throws DBException;
}
