// Stand-in for the host platform's value editor (org.jkiss.dbeaver.ui.data.IValueEditor).
package org.jkiss.dbeaver.ui.data;

import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.DBException;

public interface IValueEditor {
    void createControl();

    Control getControl();

    void primeEditorValue(Object value) throws DBException;
}
