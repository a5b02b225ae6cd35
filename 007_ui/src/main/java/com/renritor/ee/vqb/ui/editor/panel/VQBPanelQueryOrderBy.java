/*
 * Lists the ORDER BY elements of the query's plain select and lets the user edit each one's
 * expression and sort direction. A toolbar adds, deletes and reorders elements, and drag-and-drop
 * also reorders them. Every change mutates the parsed OrderByElement list in place and then calls
 * refreshDiagramAndStatement, so the diagram and SQL text follow the model. The move handlers also
 * call updateActions, so the Move Up and Move Down enablement follows the new positions.
 */
package com.renritor.ee.vqb.ui.editor.panel;

import com.renritor.ee.vqb.VQBUtils;
import com.renritor.ee.vqb.ui.editor.VQBEditorPresentation;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomComboBoxCellEditor;
import org.jkiss.dbeaver.ui.controls.ViewerColumnController;

/**
 * Query panel listing ORDER BY elements
 */
class VQBPanelQueryOrderBy extends VQBPanelQueryExpression<OrderByElement> {

    /**
     * These labels serve as both combo items and cell text. They are mapped back to isAsc only by
     * comparing with DIRECTION_ASCENDING.
     */
    public static final String DIRECTION_ASCENDING = "Ascending";
    public static final String DIRECTION_DESCENDING = "Descending";

    protected VQBPanelQueryOrderBy(VQBEditorPresentation presentation)
    {
        super(presentation);
    }

    @Override
    protected void fillColumns(ViewerColumnController<Object, OrderByElement> columnController) {

        // Number
        columnController.addColumn("#", "Element position", SWT.LEFT, true, true, (OrderByElement element) -> {
            PlainSelect ps = getPlainSelect();
            // Shows the one-based position, so the element at list index 1 shows "2". The cell
            // stays empty when there is no plain select.
            return ps != null ? String.valueOf(ps.getOrderByElements().indexOf(element) + 1) : null;
        }, null);

        // Expression
        ExpressionEditingSupport<OrderByElement> exprEditorSupport = new ExpressionEditingSupport<OrderByElement>() {
            @Override
            protected CellEditor getCellEditor(Object o)
            {
                // Builds a new editor for each edit. It omits READ_ONLY, so the user can type a
                // free expression as well as pick a column name taken from the diagram.
                ComboBoxCellEditor cellEditor = new CustomComboBoxCellEditor(elementViewer, elementViewer.getTree(), new String[0], SWT.DROP_DOWN);
                List<String> attrNames = VQBUtils.getAttributeNames(presentation.getVQBEditor().getDiagram(), false);
                cellEditor.setItems(attrNames.toArray(new String[attrNames.size()]));
                // Lets the host SQL editor's key bindings keep working while the combo has focus.
                UIUtils.enableHostEditorKeyBindingsSupport(presentation.getSQLEditor().getSite(), cellEditor.getControl());
                return cellEditor;
            }
            @Override
            protected String convertExpressionToString(OrderByElement element) {
                return element.getExpression().toString();
            }
            @Override
            protected boolean updateElementExpression(OrderByElement item, OrderByElement element, Expression expression) {
                // The parsed expression replaces the element's expression directly, and this
                // always reports success.
                element.setExpression(expression);
                return true;
            }
        };
        columnController.addColumn("Column or Expression", "Expression", SWT.LEFT, true, true, (OrderByElement element) -> element.getExpression().toString(), exprEditorSupport);

        // Order
        EditingSupport orderEditorSupport = new EditingSupport(elementViewer) {
            @Override
            protected CellEditor getCellEditor(Object element)
            {
                ComboBoxCellEditor editor = new CustomComboBoxCellEditor(elementViewer, elementViewer.getTree(), new String[0], SWT.DROP_DOWN | SWT.READ_ONLY);
                editor.setItems(new String[]{DIRECTION_ASCENDING, DIRECTION_DESCENDING});
                return editor;
            }
            @Override
            protected boolean canEdit(Object element)
            {
                // Every row is an OrderByElement, so the direction is always editable.
                return true;
            }
            @Override
            protected Object getValue(Object element)
            {
                return ((OrderByElement)element).isAsc() ? DIRECTION_ASCENDING : DIRECTION_DESCENDING;
            }
            @Override
            protected void setValue(Object element, Object value)
            {
                OrderByElement orderByElement = (OrderByElement)element;
                // Any value other than the ascending label sets descending.
                orderByElement.setAsc(DIRECTION_ASCENDING.equals(value));
                refreshDiagramAndStatement();
            }
        };
        columnController.addColumn("Order", "Order", SWT.LEFT, true, false, (OrderByElement element) -> element.isAsc() ? DIRECTION_ASCENDING : DIRECTION_DESCENDING, orderEditorSupport);
    }

    @Override
    protected List<OrderByElement> extractRootItems(PlainSelect ps) {
        return ps.getOrderByElements();
    }

    @Override
    protected Expression getExpression(OrderByElement element) {
        return element.getExpression();
    }

    @Override
    protected DBIcon getDefaultIcon() {
        return UIIcon.SORT;
    }

    @Override
    protected void fillPanelContributions(IContributionManager contributionManager) {
        super.fillPanelContributions(contributionManager);

        contributionManager.add(new Action("Add Column/Expression", DBeaverIcons.getImageDescriptor(UIIcon.ROW_ADD)) {
            @Override
            public void run(){
                PlainSelect ps = getPlainSelect();
                if (ps != null) {
                    List<OrderByElement> orderByElements = ps.getOrderByElements();
                    // Creates and attaches the list when the query has no ORDER BY yet, so the
                    // first element can be added.
                    if (orderByElements == null) {
                        orderByElements = new ArrayList<>();
                        ps.setOrderByElements(orderByElements);
                    }
                    OrderByElement selected = getSelectedElement();
                    OrderByElement newColumn = new OrderByElement();
                    // A new element starts as the literal 1, which orders by the first output
                    // column.
                    newColumn.setExpression(new LongValue(1L));
                    if (selected != null) {
                        // Inserts directly after the selection. With the selection at index 0, the
                        // new element lands at index 1. With nothing selected, it is appended.
                        orderByElements.add(orderByElements.indexOf(selected) + 1, newColumn);
                    } else {
                        orderByElements.add(newColumn);
                    }
                    addNewElement(newColumn, 1);
                }
            }
        });
        contributionManager.add(new DeleteActionAbstract() {
            @Override
            protected List<OrderByElement> getElementsContainer() {
                PlainSelect ps = getPlainSelect();
                // Gives the delete action the live ORDER BY list, or null when there is no plain
                // select.
                return ps != null ? ps.getOrderByElements() : null;
            }
        });
        contributionManager.add(new Separator());
        contributionManager.add(new Action("Move Up", DBeaverIcons.getImageDescriptor(UIIcon.ARROW_UP)) {
            @Override
            public void run() {
                moveElementTo(-1);
            }

            @Override
            public boolean isEnabled()
            {
                PlainSelect ps = getPlainSelect();
                OrderByElement selected = getSelectedElement();
                // Enabled only when the selection is below the first element, which keeps the
                // index passed to moveElementTo(-1) at zero or above.
                return ps != null && ps.getOrderByElements() != null && selected != null && ps.getOrderByElements().indexOf(selected) > 0;
            }
        });
        contributionManager.add(new Action("Move Down", DBeaverIcons.getImageDescriptor(UIIcon.ARROW_DOWN)) {
            @Override
            public void run() {
                moveElementTo(1);
            }

            @Override
            public boolean isEnabled()
            {
                PlainSelect ps = getPlainSelect();
                OrderByElement selected = getSelectedElement();
                // Enabled only when the selection is above the last element. With three elements,
                // index 2 fails because 2 < 2 is false.
                return ps != null && ps.getOrderByElements() != null && selected != null && ps.getOrderByElements().indexOf(selected) < ps.getOrderByElements().size() - 1;
            }
        });
    }

    private void moveElementTo(int dir) {
        OrderByElement selected = getSelectedElement();
        if (selected != null) {
            PlainSelect ps = getPlainSelect();
            if (ps != null) {
                List<OrderByElement> columns = ps.getOrderByElements();
                if (columns != null) {
                    // The position is read before removal. Because the list shrinks by one,
                    // re-adding at selPos + dir moves the element one step. For example, in
                    // [a,b,c], moving b down removes it to give [a,c] and re-adds it at 2, giving
                    // [a,c,b]. The enablement checks keep that index in range.
                    int selPos = columns.indexOf(selected);
                    if (columns.remove(selected)) {
                        columns.add(selPos + dir, selected);
                        // Refreshes the enablement of the move actions now that the position has
                        // changed.
                        presentation.getQueryPanel().updateActions();
                        refreshDiagramAndStatement();
                    }
                }
            }
        }
    }

    @Override
    protected boolean supportsElementsMove() {
        return true;
    }

    @Override
    protected void moveElementTo(OrderByElement from, OrderByElement to) {
        PlainSelect ps = getPlainSelect();

        List<OrderByElement> orderByElements = ps.getOrderByElements();
        if (orderByElements != null) {
            // The drop index is taken before removal. When dragging downward, the target shifts
            // left by one, so the element lands after it. For example, in [a,b,c], dropping a on c
            // gives [b,c,a]. When dragging upward, it lands before the target, so dropping c on a
            // gives [c,a,b].
            int dropPos = orderByElements.indexOf(to);
            if (orderByElements.remove(from)) {
                orderByElements.add(dropPos, from);
                presentation.getQueryPanel().updateActions();
                refreshDiagramAndStatement();
            }
        }
    }

}
