/* Stand-in for the host platform's DefaultProgressMonitor: a DBRProgressMonitor over an Eclipse monitor. */
package org.jkiss.dbeaver.model.runtime;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class DefaultProgressMonitor implements DBRProgressMonitor {
    private final IProgressMonitor nested;
    private final Deque<DBRBlockingObject> blocks = new ArrayDeque<>();

    public DefaultProgressMonitor(IProgressMonitor nested) {
        this.nested = nested == null ? new NullProgressMonitor() : nested;
    }

    @Override
    public IProgressMonitor getNestedMonitor() {
        return nested;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        nested.beginTask(name, totalWork);
    }

    @Override
    public void subTask(String name) {
        nested.subTask(name);
    }

    @Override
    public void worked(int work) {
        nested.worked(work);
    }

    @Override
    public void done() {
        nested.done();
    }

    @Override
    public boolean isCanceled() {
        return nested.isCanceled();
    }

    @Override
    public synchronized void startBlock(DBRBlockingObject object, String taskName) {
        blocks.push(object);
    }

    @Override
    public synchronized void endBlock() {
        // With no open block, ArrayDeque.pop throws NoSuchElementException, while the host's
        // monitor logs a warning and returns.
        blocks.pop();
    }
}
