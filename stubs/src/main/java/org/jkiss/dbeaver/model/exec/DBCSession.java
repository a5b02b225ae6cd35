// Stand-in for the host platform's DBCSession (a unit of work on a connection).
package org.jkiss.dbeaver.model.exec;

public interface DBCSession extends AutoCloseable {
    @Override
    void close();
}
