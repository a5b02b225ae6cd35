/* Stand-in for the host platform's org.jkiss.dbeaver.ui.controls.resultset.IResultSetPanel (a side panel of the results viewer). */
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.model.DBPImage;

public interface IResultSetPanel {

    String getPanelTitle();

    DBPImage getPanelImage();

    String getPanelDescription();

    Control createContents(IResultSetPresentation presentation, Composite parent);

    void activatePanel();

    void deactivatePanel();

    void refresh(boolean force);

    void contributeActions(ToolBarManager manager);
}
