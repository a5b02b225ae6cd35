/* Stand-in for the host platform's org.jkiss.dbeaver.core.DBeaverUI (UI thread access). */
package org.jkiss.dbeaver.core;

import org.eclipse.swt.widgets.Display;

public class DBeaverUI {

    public static void syncExec(Runnable runnable) {
        Display.getDefault().syncExec(runnable);
    }
}
