// Stand-in for the host platform's value manager base (org.jkiss.dbeaver.ui.data.managers.BaseValueManager).
package org.jkiss.dbeaver.ui.data.managers;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;

public abstract class BaseValueManager {
    public abstract IValueController.EditType[] getSupportedEditTypes();

    public abstract IValueEditor createEditor(IValueController controller) throws DBException;
}
