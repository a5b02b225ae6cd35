// Stand-in for the host platform's no-op progress monitor (org.jkiss.dbeaver.model.runtime.VoidProgressMonitor).
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import java.util.ArrayDeque;
import java.util.Deque;

public class VoidProgressMonitor implements DBRProgressMonitor {
    private final Deque<DBRBlockingObject> blocks = new ArrayDeque<>();

    @Override
    public void subTask(String name) {
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public synchronized void startBlock(DBRBlockingObject object, String taskName) {
        blocks.push(object);
    }

    @Override
    public synchronized void endBlock() {
        blocks.pop();
    }

    @Override
    public IProgressMonitor getNestedMonitor() {
        return new NullProgressMonitor();
    }

    @Override
    public void beginTask(String name, int totalWork) {
    }

    @Override
    public void worked(int work) {
    }

    @Override
    public void done() {
    }
}
