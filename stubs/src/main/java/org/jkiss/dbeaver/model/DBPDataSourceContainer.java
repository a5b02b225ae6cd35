/* Stand-in for the host platform's DBPDataSourceContainer: a saved connection of a project. */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSourceContainer {
    String getId();

    String getName();

    /** The connected data source, or null while not connected. */
    DBPDataSource getDataSource();

    boolean isConnected();

    boolean connect(DBRProgressMonitor monitor, boolean initialize, boolean reflect) throws DBException;
}
