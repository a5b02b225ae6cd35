/* Stand-in for the host platform's DBCExecutionSource: who asked for an execution. */
package org.jkiss.dbeaver.model.exec;

public interface DBCExecutionSource {
}
