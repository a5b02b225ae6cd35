/* Stand-in for the host platform's org.jkiss.dbeaver.ui.controls.CustomSashForm: a sash form. */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class CustomSashForm extends SashForm {

    public CustomSashForm(Composite parent, int style) {
        super(parent, style);
    }
}
