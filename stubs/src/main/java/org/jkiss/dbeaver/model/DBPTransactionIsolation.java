// Stand-in for the host platform's transaction isolation level.
package org.jkiss.dbeaver.model;

public interface DBPTransactionIsolation {
}
