/* Stand-in for the host platform's ResultSetHandlerMain: finds the results viewer of a workbench part. */
package org.jkiss.dbeaver.ui.controls.resultset.handler;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.IWorkbenchPart;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;

public class ResultSetHandlerMain {
    public static IResultSetController getActiveResultSet(IWorkbenchPart part) {
        return part == null ? null : Adapters.adapt(part, IResultSetController.class);
    }
}
