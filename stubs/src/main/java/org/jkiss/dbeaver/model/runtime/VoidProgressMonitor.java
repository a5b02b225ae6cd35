// Stand-in for the host platform's monitor that reports nowhere; it keeps the open blocks.
package org.jkiss.dbeaver.model.runtime;

import java.util.ArrayDeque;
import java.util.Deque;

public class VoidProgressMonitor implements DBRProgressMonitor {
    private final Deque<DBRBlockingObject> blocks = new ArrayDeque<>();

    @Override
    public void subTask(String name) {
    }

    @Override
    public synchronized void startBlock(DBRBlockingObject object, String taskName) {
        blocks.push(object);
    }

    @Override
    public synchronized void endBlock() {
        blocks.pop();
    }
}
