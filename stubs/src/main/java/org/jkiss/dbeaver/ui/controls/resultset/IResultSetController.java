// Stand-in for the host platform's IResultSetController: the results viewer as its presentations see it.
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.ui.IWorkbenchPartSite;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;

public interface IResultSetController {
    ResultSetModel getModel();

    DBSDataContainer getDataContainer();

    DBCExecutionContext getExecutionContext();

    IWorkbenchPartSite getSite();
}
