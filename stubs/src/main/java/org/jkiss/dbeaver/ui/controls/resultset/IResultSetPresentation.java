/* Stand-in for the host platform's org.jkiss.dbeaver.ui.controls.resultset.IResultSetPresentation. */
package org.jkiss.dbeaver.ui.controls.resultset;

public interface IResultSetPresentation {
    IResultSetController getController();
}
