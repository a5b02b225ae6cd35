// Stand-in for the host platform's progress monitor.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {

    void subTask(String name);

    void startBlock(DBRBlockingObject object, String taskName);

    void endBlock();
}
