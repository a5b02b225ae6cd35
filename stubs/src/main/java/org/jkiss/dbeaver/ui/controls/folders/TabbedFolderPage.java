// Stand-in for the host platform's TabbedFolderPage: one page of a tabbed folder; the folder calls
// createControl once and aboutToBeShown / aboutToBeHidden as its tabs are switched.
package org.jkiss.dbeaver.ui.controls.folders;

import org.eclipse.swt.widgets.Composite;

public abstract class TabbedFolderPage {

    public abstract void createControl(Composite parent);

    public void setFocus() {
    }

    public void aboutToBeShown() {
    }

    public void aboutToBeHidden() {
    }
}
