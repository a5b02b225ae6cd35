/* Stand-in for the host platform's org.jkiss.dbeaver.model.runtime.VoidProgressMonitor: a monitor that
 * keeps the blocks started on it, so that cancel() cancels the innermost one. */
package org.jkiss.dbeaver.model.runtime;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jkiss.dbeaver.DBException;

public class VoidProgressMonitor implements DBRProgressMonitor {

    private final Deque<DBRBlockingObject> blocks = new ArrayDeque<>();
    private volatile boolean canceled;

    public VoidProgressMonitor() {
    }

    @Override
    public void subTask(String name) {
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public synchronized void startBlock(DBRBlockingObject object, String taskName) {
        blocks.push(object);
    }

    @Override
    public synchronized void endBlock() {
        blocks.poll();
    }

    public void cancel() throws DBException {
        canceled = true;
        DBRBlockingObject block;
        synchronized (this) {
            block = blocks.peek();
        }
        if (block != null) {
            block.cancelBlock();
        }
    }
}
