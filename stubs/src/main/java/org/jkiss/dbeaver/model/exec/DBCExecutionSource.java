// Stand-in for the host platform's statement origin (editor, job...).
package org.jkiss.dbeaver.model.exec;

public interface DBCExecutionSource {
}
