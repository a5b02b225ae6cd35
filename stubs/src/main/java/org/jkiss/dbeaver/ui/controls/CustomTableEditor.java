// Stand-in for the host platform's in-place table cell editor (org.jkiss.dbeaver.ui.controls.CustomTableEditor):
// a click on a cell opens the subclass's editor control there; focus loss or Enter saves it.
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public abstract class CustomTableEditor {
    private final Table table;
    private final TableEditor tableEditor;
    private Control editor;

    public CustomTableEditor(Table table) {
        this.table = table;
        this.tableEditor = new TableEditor(table);
        tableEditor.horizontalAlignment = SWT.LEFT;
        tableEditor.grabHorizontal = true;
        table.addListener(SWT.MouseDown, event -> {
            TableItem item = table.getItem(new Point(event.x, event.y));
            if (item != null) {
                for (int i = 0; i < Math.max(1, table.getColumnCount()); i++) {
                    if (item.getBounds(i).contains(event.x, event.y)) {
                        showEditor(item, i);
                        break;
                    }
                }
            }
        });
    }

    protected abstract Control createEditor(Table table, int index, TableItem item);

    protected abstract void saveEditorValue(Control control, int index, TableItem item);

    public void showEditor(TableItem item) {
        showEditor(item, 0);
    }

    public void showEditor(TableItem item, int columnIndex) {
        closeEditor();
        Control control = createEditor(table, columnIndex, item);
        if (control == null) {
            return;
        }
        editor = control;
        Runnable save = () -> {
            if (!control.isDisposed() && !item.isDisposed()) {
                saveEditorValue(control, columnIndex, item);
            }
            closeEditor();
        };
        control.addListener(SWT.FocusOut, e -> save.run());
        control.addListener(SWT.Traverse, e -> {
            if (e.detail == SWT.TRAVERSE_RETURN) {
                save.run();
            } else if (e.detail == SWT.TRAVERSE_ESCAPE) {
                closeEditor();
            }
        });
        tableEditor.setEditor(control, item, columnIndex);
        control.setFocus();
    }

    public void closeEditor() {
        if (editor != null) {
            Control old = editor;
            editor = null;
            tableEditor.setEditor(null);
            old.dispose();
        }
    }
}
