// Stand-in for the host platform's data source interface (org.jkiss.dbeaver.model.DBPDataSource).
package org.jkiss.dbeaver.model;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;

public interface DBPDataSource {
    DBPDataSourceContainer getContainer();

    default String getName() {
        return getContainer().getName();
    }

    DBPDataSourceInfo getInfo();

    Object getDataSourceFeature(String featureId);

    void initialize(DBRProgressMonitor monitor) throws DBException;

    DBSInstance getDefaultInstance();

    Collection<? extends DBSInstance> getAvailableInstances();
}
