/* Stand-in for the host platform's IResultSetController: a results viewer as seen by actions. */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;

public interface IResultSetController {
    IResultSetContainer getContainer();

    DBSDataContainer getDataContainer();

    ResultSetModel getModel();

    DBDDataFilter getDataFilter();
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
