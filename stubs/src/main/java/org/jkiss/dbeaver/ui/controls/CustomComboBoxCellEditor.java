// Stand-in for the host platform's CustomComboBoxCellEditor: a combo cell editor whose value is the
// combo text (so a DROP_DOWN combo also takes typed text), committed when an item is picked.
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CustomComboBoxCellEditor extends ComboBoxCellEditor {

    public CustomComboBoxCellEditor(ColumnViewer viewer, Composite parent, String[] items, int style) {
        super(parent, items, style);
    }

    @Override
    protected Control createControl(Composite parent) {
        CCombo combo = (CCombo) super.createControl(parent);
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fireApplyEditorValue();
                deactivate();
            }
        });
        return combo;
    }

    @Override
    protected Object doGetValue() {
        return ((CCombo) getControl()).getText();
    }

    @Override
    protected void doSetValue(Object value) {
        ((CCombo) getControl()).setText(value == null ? "" : value.toString());
    }
}
