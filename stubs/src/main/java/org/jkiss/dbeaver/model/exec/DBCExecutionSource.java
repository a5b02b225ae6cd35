/* Stand-in for the host platform's org.jkiss.dbeaver.model.exec.DBCExecutionSource (what started an execution). */
package org.jkiss.dbeaver.model.exec;

public interface DBCExecutionSource {
}
