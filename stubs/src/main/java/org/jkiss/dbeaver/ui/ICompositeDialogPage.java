// Stand-in for the host platform's page with sub-pages (org.jkiss.dbeaver.ui.ICompositeDialogPage).
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.IDialogPage;

public interface ICompositeDialogPage {
    IDialogPage[] getSubPages();
}
