// Stand-in for the host platform's dialog page with sub-pages.
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.IDialogPage;

public interface ICompositeDialogPage {

    IDialogPage[] getSubPages();
}
