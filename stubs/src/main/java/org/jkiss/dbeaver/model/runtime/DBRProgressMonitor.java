// Stand-in for the host platform's progress monitor interface org.jkiss.dbeaver.model.runtime.DBRProgressMonitor.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {
}
