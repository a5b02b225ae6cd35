// Stand-in for the host platform's UI-thread task (org.jkiss.dbeaver.ui.UITask): runs on the display thread, returns its result.
package org.jkiss.dbeaver.ui;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;

public abstract class UITask<RESULT> {
    protected abstract RESULT runTask();

    public RESULT execute() {
        if (Display.getCurrent() != null) {
            return runTask();
        }
        AtomicReference<RESULT> result = new AtomicReference<>();
        Display.getDefault().syncExec(() -> result.set(runTask()));
        return result.get();
    }
}
