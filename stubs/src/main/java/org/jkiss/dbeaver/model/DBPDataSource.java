/* Stand-in for the host platform's DBPDataSource: a connected data source. */
package org.jkiss.dbeaver.model;

import java.util.Collection;

import org.jkiss.dbeaver.model.struct.DBSInstance;

public interface DBPDataSource {
    DBPDataSourceContainer getContainer();

    DBSInstance getDefaultInstance();

    Collection<? extends DBSInstance> getAvailableInstances();
}
