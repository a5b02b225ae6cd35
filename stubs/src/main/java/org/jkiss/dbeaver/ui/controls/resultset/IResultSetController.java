/* Stand-in for the host platform's IResultSetController: a results viewer as seen by actions. */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;

public interface IResultSetController {
    IResultSetContainer getContainer();

    DBSDataContainer getDataContainer();

    ResultSetModel getModel();

    DBDDataFilter getDataFilter();
}
