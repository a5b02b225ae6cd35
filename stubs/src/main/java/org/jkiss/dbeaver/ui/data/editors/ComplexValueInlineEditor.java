// Stand-in for the host platform's complex value panel (org.jkiss.dbeaver.ui.data.editors.ComplexValueInlineEditor):
// a Name/Value tree of a structured value (maps and lists, nested).
package org.jkiss.dbeaver.ui.data.editors;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;

public class ComplexValueInlineEditor implements IValueEditor {
    private final IValueController controller;
    private Tree tree;

    public ComplexValueInlineEditor(IValueController controller) {
        this.controller = controller;
    }

    @Override
    public void createControl() {
        tree = new Tree(controller.getEditPlaceholder(), SWT.BORDER | SWT.FULL_SELECTION);
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        tree.setLayoutData(new GridData(GridData.FILL_BOTH));
        new TreeColumn(tree, SWT.LEFT).setText("Name");
        new TreeColumn(tree, SWT.LEFT).setText("Value");
    }

    @Override
    public Tree getControl() {
        return tree;
    }

    @Override
    public void primeEditorValue(Object value) {
        tree.removeAll();
        TreeItem root = new TreeItem(tree, SWT.NONE);
        fill(root, controller.getValueName(), value);
        expand(root);
        for (TreeColumn column : tree.getColumns()) {
            column.pack();
        }
    }

    private void fill(TreeItem item, String name, Object value) {
        item.setText(0, name);
        if (value instanceof Map) {
            item.setText(1, "{" + ((Map<?, ?>) value).size() + "}");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                fill(new TreeItem(item, SWT.NONE), String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            item.setText(1, "[" + list.size() + "]");
            for (int i = 0; i < list.size(); i++) {
                fill(new TreeItem(item, SWT.NONE), String.valueOf(i), list.get(i));
            }
        } else {
            item.setText(1, String.valueOf(value));
        }
    }

    private void expand(TreeItem item) {
        item.setExpanded(true);
        for (TreeItem child : item.getItems()) {
            expand(child);
        }
    }
}
