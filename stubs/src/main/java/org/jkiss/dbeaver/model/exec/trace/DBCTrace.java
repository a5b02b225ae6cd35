/* Stand-in for the host platform's org.jkiss.dbeaver.model.exec.trace.DBCTrace (execution trace marker). */
package org.jkiss.dbeaver.model.exec.trace;

public interface DBCTrace {
}
