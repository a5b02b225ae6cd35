/* Stand-in for the host platform's DBPDataSourceContainer: a saved connection of a project. */
package org.jkiss.dbeaver.model;

public interface DBPDataSourceContainer {
    String getId();

    String getName();

    /** The connected data source, or null while not connected. */
    DBPDataSource getDataSource();
}
