/* Stand-in for the host platform's org.jkiss.dbeaver.ui.controls.resultset.IResultSetController. */
package org.jkiss.dbeaver.ui.controls.resultset;

public interface IResultSetController {
    ResultSetModel getModel();
}
