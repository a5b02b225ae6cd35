// Stand-in for the host platform's dictionary editor page: the host edits which columns of the
// referenced table make up its labels; the stand-in only shows which table that is.
package org.jkiss.dbeaver.ui.editors.object.struct;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.struct.DBSEntity;

public class EditDictionaryPage {
    private final DBSEntity entity;

    public EditDictionaryPage(DBSEntity entity) {
        this.entity = entity;
    }

    public boolean edit(Shell parentShell) {
        MessageDialog.openInformation(parentShell, "Dictionary", "Dictionary table: " + entity.getName());
        return false;
    }
}
