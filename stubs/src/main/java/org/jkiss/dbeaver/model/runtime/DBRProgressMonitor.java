// Stand-in for the host platform's progress monitor interface.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {
}
