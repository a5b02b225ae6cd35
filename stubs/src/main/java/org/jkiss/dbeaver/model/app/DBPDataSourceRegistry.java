/* Stand-in for the host platform's data source registry of a project: connections and auth profiles. */
package org.jkiss.dbeaver.model.app;

import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthProfile;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public interface DBPDataSourceRegistry {

    DBPProject getProject();

    List<? extends DBPDataSourceContainer> getDataSources();

    void addDataSource(DBPDataSourceContainer dataSource);

    DBAAuthProfile getAuthProfile(String id);

    List<DBAAuthProfile> getAllAuthProfiles();

    /** Profiles whose auth model the driver supports. */
    List<DBAAuthProfile> getApplicableAuthProfiles(DBPDriver driver);

    void updateAuthProfile(DBAAuthProfile profile);

    void removeAuthProfile(DBAAuthProfile profile);

    /** Writes the registry's configuration to the project. */
    void flushConfig();

    DBPDataSourceContainer getDataSource(String id);
}
