/*
 * Backs a condition table for a visual query builder's select, where each row is a JSqlParser
 * expression node and three cells show and edit its left operand, operator and right operand.
 * Operand edits parse the typed text with CCJSqlParserUtil and set it on the existing node. An
 * operator edit builds a whole new condition string, parses it and swaps the resulting node into
 * the tree by object identity. Toolbar actions add a placeholder condition joined by AND and
 * remove a selected one by splicing its parent around it. Subclasses supply updateExpression,
 * which replaces the select's whole condition. Parse errors and unsupported node types are caught,
 * shown in an error dialog and logged at debug level.
 */
package com.renritor.ee.vqb.ui.editor.panel;

import com.renritor.ee.vqb.VQBUtils;
import com.renritor.ee.vqb.ui.editor.VQBEditorPresentation;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.PlainSelect;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.runtime.ui.DBUserInterface;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomComboBoxCellEditor;
import org.jkiss.dbeaver.ui.controls.ViewerColumnController;
import org.jkiss.utils.CommonUtils;

/**
 * Panel for editing a select's condition tree (the subclass picks WHERE or HAVING). Each row is a JSqlParser expression. Edits
 * change the PlainSelect's tree in place and then refresh the diagram and SQL text.
 */
abstract class VQBPanelQueryCondition extends VQBPanelQueryExpression<Expression> {

    /**
     * Receives the exceptions caught by the cell editors, at debug level only, after the user has
     * already been shown the error dialog.
     */
    private static final Log log = Log.getLog(VQBPanelQueryCondition.class);

    protected VQBPanelQueryCondition(VQBEditorPresentation presentation)
    {
        super(presentation);
    }

    //////////////////////////////////////////////
    // Elements

    @Override
    protected void fillColumns(ViewerColumnController<Object, Expression> controller) {
        // The columns from the superclass come first, so the three operand and operator columns
        // are added to the right of them.
        super.fillColumns(controller);

        // Rows that VQBUtils treats as compound (joins of other conditions) show an empty cell
        // here, because they have no single left operand to display.
        controller.addColumn("Left Operand", "Left operand expression", SWT.LEFT, true, false,
            col -> {
                Expression expr = getItemExpression(col);
                if (!VQBUtils.isCompoundExpression(expr)) {
                    if (expr instanceof BinaryExpression) {
                        return ((BinaryExpression) expr).getLeftExpression().toString();
                    } else if (expr instanceof IsNullExpression) {
                        return ((IsNullExpression) expr).getLeftExpression().toString();
                    } else if (expr instanceof InExpression) {
                        return ((InExpression) expr).getLeftExpression().toString();
                    }
                }
                return null;
            }, new ColumnEditingSupport());
        // The operator text comes from getExpressionOperator, so a row of an unhandled type shows
        // an empty cell rather than failing.
        controller.addColumn("Operation", "Operation", SWT.LEFT, true, false,
            col -> {
                Expression expr = getItemExpression(col);
                if (!VQBUtils.isCompoundExpression(expr)) {
                    return getExpressionOperator(expr);
                }
                return null;
            }, new OperationEditingSupport());
        // An IN condition shows its whole item list, so a row for "a IN (1, 2)" shows "(1, 2)". An
        // IS NULL row has no right side and stays empty.
        controller.addColumn("Right Operand", "Right operand expression", SWT.LEFT, true, false,
            col -> {
                Expression expr = getItemExpression(col);
                if (expr instanceof BinaryExpression && !VQBUtils.isCompoundExpression(expr)) {
                    return ((BinaryExpression) expr).getRightExpression().toString();
                } else if (expr instanceof InExpression) {
                    return ((InExpression) expr).getRightItemsList().toString();
                }
                return null;
            }, new OperandEditingSupport());

    }

    /**
     * Whole-expression editing goes through ConditionExpressionEditingSupport, whose canEdit
     * always returns false, so that cell cannot be edited inline.
     */
    @Override
    protected EditingSupport makeExpressionEditSupport() {
        return new ConditionExpressionEditingSupport();
    }

    /**
     * Rows are expression nodes themselves, so the element already is the expression and no lookup
     * is needed.
     */
    @Override
    protected Expression getExpression(Expression element) {
        return element;
    }


    @Override
    protected void fillPanelContributions(IContributionManager manager)
    {
        super.fillPanelContributions(manager);

        ///////////////
        // Conditions

        manager.add(new Action(
            "Add Column/Expression",
            DBeaverIcons.getImageDescriptor(UIIcon.ROW_ADD))
        {
            @Override
            public void run()
            {
                // When getPlainSelect returns null, the action does nothing at all.
                PlainSelect select = getPlainSelect();
                if (select != null) {
                    Expression selectedExpression = getSelectedElement();
                    Expression parentExpression = getParentElement();

                    // The new condition is the placeholder 1 = 1, which is always true, so adding
                    // it does not change which rows the query returns until the user edits it.
                    EqualsTo newConditionExpression = new EqualsTo();
                    newConditionExpression.setLeftExpression(new LongValue(1));
                    newConditionExpression.setRightExpression(new LongValue(1));
                    // With no selection, the whole condition is joined with it by AND, or it becomes
                    // the whole condition when there is none. If the selection is the root, the
                    // root is joined with it by AND. Otherwise it is joined with AND onto the
                    // parent's right operand, whichever child was selected.
                    if (selectedExpression == null) {
                        // A null list is treated as no existing condition, so the placeholder
                        // becomes the whole condition. Otherwise the first item, taken as the
                        // root, is joined with it. For example, an existing "a > 5" becomes "a > 5
                        // AND 1 = 1".
                        List<Expression> rootItems = extractRootItems(select);
                        updateExpression(select, rootItems == null ? newConditionExpression : new AndExpression(rootItems.get(0), newConditionExpression));
                    } else if (parentExpression == null) {
                        updateExpression(select, new AndExpression(selectedExpression, newConditionExpression));
                    } else if (parentExpression instanceof BinaryExpression) {
                        ((BinaryExpression) parentExpression).setRightExpression(
                            new AndExpression(((BinaryExpression)parentExpression).getRightExpression(), newConditionExpression));
                    } else {
                        // A parent that is not binary has no right operand to join onto, so the
                        // user is shown an error and no row is added.
                        DBUserInterface.getInstance().showError(
                            "Add condition error",
                            "Cannot add child condition to '" + parentExpression + "'");
                        return;
                    }
                    // This runs only after the placeholder has been attached to the tree, because
                    // the early return skips it when attaching fails.
                    addNewElement(newConditionExpression, 1);
                }
            }
        });
        manager.add(new Action(
            "Remove",
            DBeaverIcons.getImageDescriptor(UIIcon.ROW_DELETE))
        {
            @Override
            public void run()
            {
                // The select is read before the selection is checked because the visitor below
                // needs it to replace a compound parent with one of its operands.
                PlainSelect plainSelect = getPlainSelect();
                Expression selectedExpression = getSelectedElement();
                Expression parentExpression = getParentElement();
                if (selectedExpression != null) {
                    // Removing the root condition clears the clause completely.
                    if (parentExpression == null) {
                        // Selected condition is the whole clause
                        updateExpression(plainSelect, null);
                        refreshDiagramAndStatement();
                    } else if (parentExpression instanceof BinaryExpression) {
                        // The visitor starts at the parent, so normally one of its direct children
                        // is the selection. Matching is by identity (==), so an equal but separate
                        // node elsewhere in the tree is never removed.
                        parentExpression.accept(new ExpressionVisitorAdapter() {
                            @Override
                            public void visitBinaryExpression(BinaryExpression expr) {
                                // When the selection is a compound right child, it is replaced by
                                // its own right operand and its left operand is dropped. For
                                // example, with parent "A AND (B AND C)" and "(B AND C)" selected,
                                // the parent becomes "A AND C". A Parenthesis child is replaced by
                                // the expression it wraps.
                                if (expr.getRightExpression() == selectedExpression) {
                                    if (VQBUtils.isCompoundExpression(selectedExpression)) {
                                        if (selectedExpression instanceof BinaryExpression) {
                                            expr.setRightExpression(((BinaryExpression) selectedExpression).getRightExpression());
                                        } else if (selectedExpression instanceof Parenthesis) {
                                            expr.setRightExpression(((Parenthesis) selectedExpression).getExpression());
                                        }
                                    } else if (VQBUtils.isCompoundExpression(expr)) {
                                        VQBUtils.replaceCompoundWithSingle(plainSelect, expr, expr.getLeftExpression());
                                    }
                                } else if (expr.getLeftExpression() == selectedExpression) {
                                    // This mirrors the right-hand case. A compound left child
                                    // keeps its own left operand, and a single left child leaves
                                    // the parent's right operand in the parent's place.
                                    if (VQBUtils.isCompoundExpression(selectedExpression)) {
                                        if (selectedExpression instanceof BinaryExpression) {
                                            expr.setLeftExpression(((BinaryExpression) selectedExpression).getLeftExpression());
                                        } else if (selectedExpression instanceof Parenthesis) {
                                            expr.setLeftExpression(((Parenthesis) selectedExpression).getExpression());
                                        }
                                    } else if (VQBUtils.isCompoundExpression(expr)) {
                                        VQBUtils.replaceCompoundWithSingle(plainSelect, expr, expr.getRightExpression());
                                    }
                                } else {
                                    // Neither child is the selection, so the adapter carries on
                                    // and visits the parent's operands further down the tree.
                                    super.visitBinaryExpression(expr);
                                }
                            }
                        });
                        refreshDiagramAndStatement();
                    } else {
                        DBUserInterface.getInstance().showError(
                            "Remove condition error",
                            "Cannot remove child condition from '" + parentExpression + "'");
                    }
                }
            }

            // The action is enabled whenever a row is selected, even though parents that are not
            // binary are then rejected with an error.
            @Override
            public boolean isEnabled() {
                return getSelectedElement() != null;
            }
        });
    }

    /**
     * Returns true when the old node was found and replaced, or when no change was needed. The
     * operator editor treats false as an error.
     */
    private boolean updateConditionExpression(PlainSelect select, Expression oldExpression, Expression newExpression) {
        // The visitor below only replaces children of binary nodes, so a condition that is the
        // whole clause has to be swapped here.
        List<Expression> rootItems = extractRootItems(select);
        // With no existing condition the root is null, and the overload below then installs
        // newExpression as the whole condition.
        Expression root = rootItems == null ? null : rootItems.get(0);
        if (root == oldExpression) {
            updateExpression(select, newExpression);
            return true;
        }
        return updateConditionExpression(root, oldExpression, newExpression);
    }

    // Replaces oldExpression (matched by identity) inside the root condition tree
    private boolean updateConditionExpression(Expression root, final Expression oldExpression, final Expression newExpression) {
        // When the old and new text are the same, the tree is left as it is and success is
        // reported. Switching "=" to "=" is one such case.
        if (oldExpression.toString().equals(newExpression.toString())) {
            return true;
        }
        if (root == null) {
            updateExpression(getPlainSelect(), newExpression);
            return true;
        }
        // A one-element array holds the flag because the anonymous visitor can only change the
        // contents of a captured local, not reassign the local itself.
        final boolean[] found = new boolean[1];
        root.accept(new ExpressionVisitorAdapter() {
            @Override
            public void visitBinaryExpression(BinaryExpression expr) {
                super.visitBinaryExpression(expr);
                // Left is checked before right, so at most one child of each node is replaced. The
                // new node is shared rather than copied, so it becomes part of the live tree.
                if (expr.getLeftExpression() == oldExpression) {
                    expr.setLeftExpression(newExpression);
                    found[0] = true;
                } else if (expr.getRightExpression() == oldExpression) {
                    expr.setRightExpression(newExpression);
                    found[0] = true;
                }
            }
        });
        return found[0];
    }

    /**
     * Puts newExpr into the select as the whole condition (null removes the clause).
     */
    abstract protected void updateExpression(PlainSelect select, Expression newExpr);

    /**
     * Maps a condition node to the text shown in the Operation column. For example, an
     * IsNullExpression with isNot and isUseIsNull both true gives "NOT ISNULL", and with both
     * false gives "IS NULL". Binary nodes use JSqlParser's own operator string, such as "=" or
     * ">=". Other types give null.
     */
    private String getExpressionOperator(Expression expr) {
        if (expr instanceof BinaryExpression) {
            return ((BinaryExpression)expr).getStringExpression();
        } else if (expr instanceof IsNullExpression) {
            IsNullExpression isNullExpr = (IsNullExpression) expr;
            return isNullExpr.isNot() ?
                (isNullExpr.isUseIsNull() ? "NOT ISNULL" : "IS NOT NULL") :
                (isNullExpr.isUseIsNull() ? "ISNULL" : "IS NULL");
        } else if (expr instanceof InExpression) {
            return "IN";
        }
        return null;
    }

    private Expression removeSubExpression(Expression rootExpression, Expression subExpression)
    {
        return rootExpression;
    }

    /**
     * Edits a condition's left operand. The drop-down offers the attribute names of the diagram's
     * tables, but any text the parser accepts can be typed.
     */
    private class ColumnEditingSupport extends ConditionEditingSupport {

        @Override
        protected List<String> getAvailableItems() {
            return VQBUtils.getAttributeNames(presentation.getVQBEditor().getDiagram(), false);
        }

        @Override
        protected Object getValue(Object element) {
            // Unlike the display column, this does not check for compound rows. canEdit in the
            // base class already blocks editing for them.
            Expression expr = getItemExpression(element);
            if (expr instanceof BinaryExpression) {
                return ((BinaryExpression) expr).getLeftExpression().toString();
            } else if (expr instanceof IsNullExpression) {
                return ((IsNullExpression) expr).getLeftExpression().toString();
            } else if (expr instanceof InExpression) {
                return ((InExpression)expr).getLeftExpression().toString();
            }
            return null;
        }

        @Override
        protected void setValue(Object element, Object item) {
            Expression expr = getItemExpression(element);
            String strColExpr = CommonUtils.toString(item);
            try {
                // Empty text parses to null, which skips the whole update, so clearing the cell
                // leaves the condition unchanged.
                Expression newLeftExpr = CommonUtils.isEmpty(strColExpr) ?
                    null  :
                    CCJSqlParserUtil.parseExpression(strColExpr);
                // Only binary nodes are compared with the old text first, so an unchanged IS NULL
                // or IN operand is still set again and the view refreshed.
                if (newLeftExpr != null) {
                    if (expr instanceof BinaryExpression) {
                        if (CommonUtils.equalObjects(CommonUtils.toString(newLeftExpr), CommonUtils.toString(((BinaryExpression) expr).getLeftExpression()))) {
                            // No changes
                            return;
                        }
                        ((BinaryExpression) expr).setLeftExpression(newLeftExpr);
                    } else if (expr instanceof IsNullExpression) {
                        ((IsNullExpression) expr).setLeftExpression(newLeftExpr);
                    } else if (expr instanceof InExpression) {
                        ((InExpression) expr).setLeftExpression(newLeftExpr);
                    } else {
                        // This is thrown inside the try block, so the message reaches the user
                        // through the "Parse error" dialog below.
                        throw new DBException("Expression " + newLeftExpr + " is not supported");
                    }
                    refreshDiagramAndStatement();
                }
            } catch (Exception e) {
                DBUserInterface.getInstance().showError("Parse error", "Error updating left expression", e);
                log.debug(e);
            }
        }
    }

    /**
     * Edits a condition's right operand. It uses the same attribute-name drop-down as the left
     * operand, so a column can be compared to another column.
     */
    private class OperandEditingSupport extends ConditionEditingSupport {

        @Override
        protected List<String> getAvailableItems() {
            return VQBUtils.getAttributeNames(presentation.getVQBEditor().getDiagram(), false);
        }

        @Override
        protected Object getValue(Object element) {
            Expression expr = getItemExpression(element);
            if (expr instanceof BinaryExpression) {
                return ((BinaryExpression) expr).getRightExpression().toString();
            } else if (expr instanceof InExpression) {
                return ((InExpression) expr).getRightItemsList().toString();
            }
            return null;
        }

        @Override
        protected void setValue(Object element, Object item) {
            Expression expr = getItemExpression(element);
            try {
                String strRightExpr = CommonUtils.toString(item);
                // A bare item list such as "(1, 2)" cannot be parsed alone as an expression. The
                // left operand is put in front as "a IN (1, 2)", parsed as a full condition, and
                // then only its item list is taken. The cast assumes the parse returned an IN
                // condition, and any other result fails into the catch block.
                if (expr instanceof InExpression) {
                    Expression newExpr = CCJSqlParserUtil.parseCondExpression(((InExpression) expr).getLeftExpression().toString() + " IN " + strRightExpr, false);
                    ((InExpression) expr).setRightItemsList(((InExpression)newExpr).getRightItemsList());
                } else {
                    // For rows that are neither IN nor binary, such as IS NULL, the text is still
                    // parsed before the row is rejected, so a parse error is reported in place of
                    // "not supported".
                    Expression newExpr = CCJSqlParserUtil.parseExpression(strRightExpr);
                    if (expr instanceof BinaryExpression) {
                        if (CommonUtils.equalObjects(CommonUtils.toString(newExpr), CommonUtils.toString(((BinaryExpression) expr).getRightExpression()))) {
                            // No changes
                            return;
                        }
                        ((BinaryExpression) expr).setRightExpression(newExpr);
                    } else {
                        throw new DBException("Expression " + newExpr + " is not supported");
                    }
                }
                refreshDiagramAndStatement();
            } catch (Exception e) {
                DBUserInterface.getInstance().showError("Parse error", "Error updating right expression", e);
                log.debug(e);
            }
        }
    }

    /**
     * Edits a condition's operator by rebuilding the condition, since changing between binary, IS
     * NULL and IN forms changes the node's class.
     */
    private class OperationEditingSupport extends ConditionEditingSupport {
        @Override
        protected List<String> getAvailableItems() {
            // The choices are the string values of every DBCLogicalOperator constant, in
            // declaration order. The combo also accepts free text, which the setValue branches
            // below handle.
            List<String> ops = new ArrayList<>();
            for (DBCLogicalOperator lo : DBCLogicalOperator.values()) {
                ops.add(lo.getStringValue());
            }
            return ops;
        }

        @Override
        protected Object getValue(Object element) {
            return getExpressionOperator((Expression) element);
        }

        @Override
        protected void setValue(Object element, Object item) {
            Expression oldExpr = getItemExpression(element);
            String newOp = CommonUtils.toString(item);
            try {
                // Rebuild the condition text with the new operator and parse it again
                String newCondExpr;
                // Switching to IN wraps the old right side in parentheses, so "a = 5" becomes "a
                // IN (5)". An IS NULL row has no right side, so "?" is put in its place. Any other
                // row is reparsed from its current text.
                if ("in".equalsIgnoreCase(newOp) || "not in".equalsIgnoreCase(newOp)) {
                    if (oldExpr instanceof BinaryExpression) {
                        newCondExpr = ((BinaryExpression) oldExpr).getLeftExpression().toString() + " " + newOp + " (" + ((BinaryExpression) oldExpr).getRightExpression().toString() + ")";
                    } else if (oldExpr instanceof IsNullExpression) {
                        newCondExpr = ((IsNullExpression) oldExpr).getLeftExpression().toString() + " " + newOp + " (?)";
                    } else {
                        newCondExpr = oldExpr.toString();
                    }
                } else if ("is null".equalsIgnoreCase(newOp) || "is not null".equalsIgnoreCase(newOp)) {
                    // The right side is dropped because IS NULL and IS NOT NULL take no operand.
                    // For example, "a = 5" becomes "a IS NULL".
                    if (oldExpr instanceof BinaryExpression) {
                        newCondExpr = ((BinaryExpression) oldExpr).getLeftExpression().toString() + " " + newOp;
                    } else if (oldExpr instanceof IsNullExpression) {
                        newCondExpr = ((IsNullExpression) oldExpr).getLeftExpression().toString() + " " + newOp;
                    } else if (oldExpr instanceof InExpression) {
                        newCondExpr = ((InExpression) oldExpr).getLeftExpression().toString() + " " + newOp;
                    } else {
                        throw new DBException("Unsupported expression type " + oldExpr);
                    }
                } else {
                    // Every other operator is placed between the old operands. An IS NULL row gets
                    // a literal 1 as its right side, so "a IS NULL" changed to "=" becomes "a =
                    // 1". An IN row keeps its item list text.
                    if (oldExpr instanceof BinaryExpression) {
                        newCondExpr = ((BinaryExpression) oldExpr).getLeftExpression().toString() + " " + newOp + " " + ((BinaryExpression) oldExpr).getRightExpression().toString();
                    } else if (oldExpr instanceof IsNullExpression) {
                        newCondExpr = ((IsNullExpression) oldExpr).getLeftExpression().toString() + " " + newOp + " 1";
                    } else if (oldExpr instanceof InExpression) {
                        newCondExpr = ((InExpression) oldExpr).getLeftExpression().toString() + " " + newOp + " " + ((InExpression) oldExpr).getRightItemsList().toString();
                    } else {
                        throw new DBException("Unsupported expression type " + oldExpr);
                    }
                }
                // The typed operator is parsed only as part of the whole condition, so text the
                // parser does not accept as an operator fails here and is shown as a parse error.
                Expression newExpr = CCJSqlParserUtil.parseCondExpression(newCondExpr, false);

                // Only the three node kinds the columns can display are accepted. Any other parse
                // result is rejected before the tree is touched.
                if (newExpr instanceof BinaryExpression || newExpr instanceof IsNullExpression || newExpr instanceof InExpression) {
                    if (!updateConditionExpression(
                        getPlainSelect(),
                        oldExpr,
                        newExpr)) {
                        throw new DBException("Can't replace condition [" + oldExpr + "] with [" + newExpr + "]");
                    }
                } else {
                    throw new DBException("Operator " + newOp + " is not supported");
                }
                refreshDiagramAndStatement();
            } catch (Exception e) {
                DBUserInterface.getInstance().showError("Parse error", "Error updating expression operation", e);
                log.debug(e);
            }
        }
    }

    /**
     * Base for the three cell editors. Each one gets a drop-down combo whose choices the subclass
     * supplies, and all of them refuse compound rows.
     */
    private abstract class ConditionEditingSupport extends EditingSupport {
        public ConditionEditingSupport() {
            // The element viewer of the enclosing panel must already exist when this is called,
            // because the editing support is bound to it.
            super(elementViewer);
        }

        protected abstract List<String> getAvailableItems();

        @Override
        protected CellEditor getCellEditor(Object element) {
            // The combo starts with no items and is filled just below. The choice list is built
            // again each time a cell is edited, so it follows the current diagram.
            final CustomComboBoxCellEditor cellEditor = new CustomComboBoxCellEditor(
                elementViewer,
                elementViewer.getTree(),
                new String[] {},
                SWT.DROP_DOWN);

            List<String> availableItems = getAvailableItems();
            cellEditor.setItems(availableItems.toArray(new String[availableItems.size()]));
            // Lets the SQL editor's key bindings keep working while focus is inside the combo.
            UIUtils.enableHostEditorKeyBindingsSupport(presentation.getSQLEditor().getSite(), cellEditor.getControl());
            return cellEditor;
        }

        @Override
        protected boolean canEdit(Object element) {
            Expression itemExpression = getItemExpression(element);
            // Rows that VQBUtils treats as compound are read-only here. They can still be removed
            // with the toolbar action.
            return !VQBUtils.isCompoundExpression(itemExpression);
        }

    }

    private class ConditionExpressionEditingSupport
        extends VQBPanelQueryElements<Expression>.ExpressionEditingSupport<Expression> {

        @Override
        protected boolean canEdit(Object element) {
            return false;
        }

        /**
         * Empty text gives null. Otherwise the text must parse as a condition, and a parse failure
         * is thrown to the caller as JSQLParserException.
         */
        @Override
        protected Expression parseNewExpression(String expression) throws JSQLParserException {
            return CommonUtils.isEmpty(expression) ? null : CCJSqlParserUtil.parseCondExpression(expression);
        }

        /**
         * Uses the overload that starts at the root node, so a root of null installs the new
         * expression as the whole condition.
         */
        @Override
        protected boolean updateElementExpression(Expression root, Expression oldExpression, Expression newExpression) {
            return updateConditionExpression(root, oldExpression, newExpression);
        }
    }
}
