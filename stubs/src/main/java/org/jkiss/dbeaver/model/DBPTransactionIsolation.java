// Stand-in for the host platform's transaction isolation type (org.jkiss.dbeaver.model.DBPTransactionIsolation).
package org.jkiss.dbeaver.model;

public interface DBPTransactionIsolation {
    String getTitle();
}
