// Stand-in for the host platform's IResultSetPresentation: one view (grid, text, chart...) of the
// results viewer; the viewer calls refreshData after each fetch.
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;

public interface IResultSetPresentation {
    enum RowPosition {
        FIRST, PREVIOUS, NEXT, LAST, CURRENT
    }

    void createPresentation(IResultSetController controller, Composite parent);

    IResultSetController getController();

    Control getControl();

    void refreshData(boolean refreshMetadata, boolean append, boolean keepState);

    void formatData(boolean refreshData);

    void clearMetaData();

    void updateValueView();

    void changeMode(boolean recordMode);

    void scrollToRow(RowPosition position);

    DBDAttributeBinding getCurrentAttribute();

    String copySelectionToString(ResultSetCopySettings settings);

    ISelection getSelection();

    void setSelection(ISelection selection);
}
