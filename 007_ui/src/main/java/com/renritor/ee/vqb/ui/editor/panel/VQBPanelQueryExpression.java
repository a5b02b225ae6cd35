/*
 * Shows expression-based clauses of a plain SELECT as a tree: the root rows come from the
 * subclass's extractRootItems, and compound expressions are opened into their parts. Children are
 * raw Expression objects while roots are ITEM values, so getItemExpression maps either kind to an
 * Expression for labels and child lookup. The single column shows the operator of a compound node
 * and the full SQL text of a leaf.
 */
package com.renritor.ee.vqb.ui.editor.panel;

import com.renritor.ee.vqb.VQBUtils;
import com.renritor.ee.vqb.ui.builder.VQBQueryInfo;
import com.renritor.ee.vqb.ui.editor.VQBEditorPresentation;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.ui.controls.TreeContentProvider;
import org.jkiss.dbeaver.ui.controls.ViewerColumnController;

/**
 * Visual query builder
 */
abstract class VQBPanelQueryExpression<ITEM> extends VQBPanelQueryElements<ITEM> {

    /**
     * Shared empty result for nodes and inputs that have no rows.
     */
    final public Object[] EMPTY_CHILDREN = new Object[0];

    protected VQBPanelQueryExpression(VQBEditorPresentation presentation) {
        super(presentation);
    }

    @Override
    protected TreeContentProvider makeContentProvider() {
        return new ExpressionTreeContentProvider();
    }

    @Override
    protected void loadElements() {
        SelectBody select = getQueryInfo().getParsedQuery().getSelectBody();
        // Only a plain SELECT has these clauses; any other select body shows an empty tree (no
        // input, since the content provider takes any other input for an element).
        if (select instanceof PlainSelect) {
            elementViewer.setInput(select);
        } else {
            elementViewer.setInput(null);
        }

        // The whole tree is expanded so nested conditions show without clicking.
        elementViewer.expandAll();
    }

    @Override
    protected void fillColumns(ViewerColumnController<Object, ITEM> columnController) {
        columnController.addColumn("Expression", "Compound Expression", SWT.LEFT, true, true,
            element -> {
                // Parenthesis shows as "( ... )", a binary compound as its operator with "NOT " in
                // front when negated (a negated AND shows "NOT AND"), and any other expression as
                // its SQL text.
                Expression expr = getItemExpression(element);
                if (VQBUtils.isCompoundExpression(expr)) {
                    if (expr instanceof Parenthesis) {
                        return "( ... )";
                    } else {
                        String operator = ((BinaryExpression) expr).getStringExpression();
                        return (((BinaryExpression) expr).isNot() ? "NOT " : "") + operator;
                    }
                } else {
                    return expr.toString();
                }
            },
            makeExpressionEditSupport());

    }

    /**
     * Null leaves the expression column read-only unless a subclass supplies editing support.
     */
    protected EditingSupport makeExpressionEditSupport() {
        return null;
    }


    /**
     * Raw Expression children are used as they are, and anything else is treated as an ITEM and
     * resolved by the subclass.
     */
    protected Expression getItemExpression(Object element) {
        if (element instanceof  Expression) {
            return (Expression) element;
        }
        return getExpression((ITEM) element);
    }

    @Override
    protected DBIcon getDefaultIcon() {
        return DBIcon.TREE_FUNCTION;
    }

    protected abstract List<ITEM> extractRootItems(PlainSelect plainSelect);
    protected abstract Expression getExpression(ITEM element);

    protected class ExpressionTreeContentProvider extends TreeContentProvider {

        @Override
        public Object getParent(Object element) {
            return super.getParent(element);
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // A PlainSelect input yields the root items, with a null list giving no rows; any
            // other input is treated as an element and gives its children.
            if (inputElement instanceof PlainSelect) {
                PlainSelect plainSelect = (PlainSelect) inputElement;
                List<ITEM> rootColumns = extractRootItems(plainSelect);
                if (rootColumns == null) {
                    return EMPTY_CHILDREN;
                } else {
                    return rootColumns.toArray();
                }
            } else {
                return getChildren(inputElement);
            }
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            // A binary expression gets children from its left operand and then its right, through
            // VQBUtils.collectNestedConditions; a parenthesis gets one child, its inner
            // expression; anything else gets none.
            Expression itemExpr = getItemExpression(parentElement);
            if (itemExpr instanceof BinaryExpression) {
                BinaryExpression binExpression = (BinaryExpression) itemExpr;
                List<Object> children = new ArrayList<>();
                VQBQueryInfo queryInfo = getQueryInfo();

                // Step inside binary expr 1
                VQBUtils.collectNestedConditions(queryInfo, children, binExpression, binExpression.getLeftExpression());
                // Step inside binary expr 2
                VQBUtils.collectNestedConditions(queryInfo, children, binExpression, binExpression.getRightExpression());

                return children.toArray();
            } else if (itemExpr instanceof Parenthesis) {
                return new Object[] { ((Parenthesis)itemExpr).getExpression() };
            } else {
                return EMPTY_CHILDREN;
            }
        }

        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof PlainSelect) {
                return true;
            }
            Expression elementItemExpr = getItemExpression(element);
            // The element itself must be an Expression, so an ITEM root that only wraps one
            // reports no children here.
            if (element instanceof Expression && VQBUtils.isCompoundExpression(elementItemExpr)) {
                return true;
            }
            return false;
        }

    }

}
