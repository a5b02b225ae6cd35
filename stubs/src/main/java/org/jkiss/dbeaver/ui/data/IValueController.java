// Stand-in for the host platform's value controller (org.jkiss.dbeaver.ui.data.IValueController): one cell's value and where its editor goes.
package org.jkiss.dbeaver.ui.data;

import org.eclipse.swt.widgets.Composite;

public interface IValueController {
    enum EditType {
        INLINE, PANEL, EDITOR
    }

    EditType getEditType();

    String getValueName();

    Object getValue();

    Composite getEditPlaceholder();
}
