// Stand-in for the host platform's IResultSetController: the results viewer as its presentations see it.
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.ui.IWorkbenchPartSite;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;

public interface IResultSetController {
    ResultSetModel getModel();

    DBSDataContainer getDataContainer();

    DBCExecutionContext getExecutionContext();

    IWorkbenchPartSite getSite();

    /** The part holding the viewer; none for a viewer outside any part. */
    default IResultSetContainer getContainer() {
        return null;
    }

    /** The user's filter of the shown rows; none when the viewer has no filter. */
    default DBDDataFilter getDataFilter() {
        return null;
    }
}
