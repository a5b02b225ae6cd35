// Stand-in for the host platform's DBPDataSourceContainer (a connection's registry entry).
package org.jkiss.dbeaver.model;

public interface DBPDataSourceContainer {
    String getId();
}
