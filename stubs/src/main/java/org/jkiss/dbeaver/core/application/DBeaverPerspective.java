// Stand-in for the host platform's main perspective (its id: ApplicationWorkbenchAdvisor.PERSPECTIVE_ID).
package org.jkiss.dbeaver.core.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DBeaverPerspective implements IPerspectiveFactory {

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);
    }
}
