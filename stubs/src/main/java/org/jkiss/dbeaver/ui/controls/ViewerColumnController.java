// Stand-in for the host platform's ViewerColumnController: declares a viewer's columns (label,
// editing support) and creates them; the header's context menu offers column settings.
package org.jkiss.dbeaver.ui.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.ui.DBeaverIcons;

public class ViewerColumnController<COLUMN, ELEMENT> {

    private static class ColumnInfo<ELEMENT> {
        String name, description;
        int style;
        Function<ELEMENT, String> labelProvider;
        EditingSupport editingSupport;
    }

    private final ColumnViewer viewer;
    private final List<ColumnInfo<ELEMENT>> columns = new ArrayList<>();
    private DBIcon defaultIcon;
    private boolean clickOnHeader;

    /**
     * The id is ignored here and the viewer's control must be a Tree, whereas the host's
     * controller also works with table viewers and uses the id to keep the user's column settings.
     */
    public ViewerColumnController(String id, ColumnViewer viewer) {
        this.viewer = viewer;
        Tree tree = (Tree) viewer.getControl();
        tree.addListener(SWT.MenuDetect, event -> {
            Point pt = tree.toControl(event.x, event.y);
            clickOnHeader = pt.y >= 0 && pt.y < tree.getHeaderHeight();
        });
    }

    /**
     * The icon shown in the first column's cells.
     */
    public void setDefaultIcon(DBIcon defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    /**
     * defaultVisible and required are ignored, so every added column is created and shown; the
     * host's controller hides columns that are not visible by default.
     */
    public void addColumn(String name, String description, int style, boolean defaultVisible, boolean required,
                          Function<ELEMENT, String> labelProvider, EditingSupport editingSupport) {
        ColumnInfo<ELEMENT> column = new ColumnInfo<>();
        column.name = name;
        column.description = description;
        column.style = style;
        column.labelProvider = labelProvider;
        column.editingSupport = editingSupport;
        columns.add(column);
    }

    @SuppressWarnings("unchecked")
    public void createColumns() {
        for (ColumnInfo<ELEMENT> info : columns) {
            TreeViewerColumn column = new TreeViewerColumn((TreeViewer) viewer, info.style);
            column.getColumn().setText(info.name);
            column.getColumn().setToolTipText(info.description);
            column.getColumn().setWidth(150);
            boolean first = info == columns.get(0);
            column.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return info.labelProvider.apply((ELEMENT) element);
                }

                @Override
                public Image getImage(Object element) {
                    return first && defaultIcon != null ? DBeaverIcons.getImage(defaultIcon) : null;
                }
            });
            if (info.editingSupport != null) {
                column.setEditingSupport(info.editingSupport);
            }
        }
        viewer.refresh();
    }

    /**
     * True when the last context menu was asked for over the column headers.
     */
    public boolean isClickOnHeader() {
        return clickOnHeader;
    }

    public void fillConfigMenu(IMenuManager menuManager) {
        menuManager.add(new Action("Pack columns") {
            @Override
            public void run() {
                for (TreeColumn column : ((Tree) viewer.getControl()).getColumns()) {
                    column.pack();
                }
            }
        });
    }

    /**
     * The first column that has an editor.
     */
    public int getEditableColumnIndex(Object element) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).editingSupport != null) {
                return i;
            }
        }
        return -1;
    }
}
