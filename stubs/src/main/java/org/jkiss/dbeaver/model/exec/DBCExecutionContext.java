/* Stand-in for the host platform's DBCExecutionContext: a connection context that opens sessions. */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {
    DBPDataSource getDataSource();

    DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task);

    /** The current catalog/schema; by default the data source's selected default object. */
    default DBCExecutionContextDefaults<?, ?> getContextDefaults() {
        return new ObjectSelectorDefaults(getDataSource());
    }

    void close();
}
