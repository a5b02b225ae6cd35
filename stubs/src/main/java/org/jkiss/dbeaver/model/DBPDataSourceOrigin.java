/* Stand-in for the host platform's data source origin: where a connection's configuration comes from ("local" or a cloud). */
package org.jkiss.dbeaver.model;

public interface DBPDataSourceOrigin {

    String getType();
}
