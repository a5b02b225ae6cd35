/* Stand-in for the host platform's org.jkiss.dbeaver.model.exec.DBCCloseable. */
package org.jkiss.dbeaver.model.exec;

public interface DBCCloseable extends AutoCloseable {
    @Override
    void close();
}
