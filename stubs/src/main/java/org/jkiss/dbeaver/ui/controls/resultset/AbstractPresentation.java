// Stand-in for the host platform's AbstractPresentation: base of a results viewer presentation.
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractPresentation implements IResultSetPresentation {
    protected IResultSetController controller;

    @Override
    public void createPresentation(IResultSetController controller, Composite parent) {
        this.controller = controller;
    }

    @Override
    public IResultSetController getController() {
        return controller;
    }

    /**
     * The host adds the viewer's own actions to the control's context menu; the stand-in has none.
     */
    protected void registerContextMenu() {
    }

    /**
     * The host follows the control's focus to activate the viewer's key bindings; nothing to do here.
     */
    protected void trackPresentationControl() {
    }

    @Override
    public void scrollToRow(RowPosition position) {
    }
}
