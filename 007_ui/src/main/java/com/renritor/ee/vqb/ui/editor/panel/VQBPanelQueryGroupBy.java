/*
 * Shows the GROUP BY entries of a plain SELECT, with each root row being one grouping expression,
 * which makes the expression mapping an identity. A 1-based position column is added in front of
 * the inherited expression column.
 */
package com.renritor.ee.vqb.ui.editor.panel;

import com.renritor.ee.vqb.ui.editor.VQBEditorPresentation;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;

import org.eclipse.swt.SWT;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.controls.ViewerColumnController;

class VQBPanelQueryGroupBy extends VQBPanelQueryExpression<Expression> {

    protected VQBPanelQueryGroupBy(VQBEditorPresentation presentation) {
        super(presentation);
    }

    @Override
    protected void fillColumns(ViewerColumnController<Object, Expression> columnController) {
        // Position is indexOf plus one, so the second entry shows "2", an entry equal to an
        // earlier one shows the earlier position, and a nested row not in the list shows "0"; a
        // query that is not a plain SELECT gives null.
        columnController.addColumn("#", "Grouping item position", SWT.LEFT, true, false,
            element -> {
                SelectBody select = getQueryInfo().getParsedQuery().getSelectBody();
                if (select instanceof PlainSelect) {
                    PlainSelect plainSelect = (PlainSelect) select;
                    List<Expression> rootColumns = plainSelect.getGroupByColumnReferences();
                    return String.valueOf(rootColumns.indexOf(element) + 1);
                }
                return null;
            },
            null);

        // Called after the position column so the expression column comes second.
        super.fillColumns(columnController);

    }

    @Override
    protected List<Expression> extractRootItems(PlainSelect plainSelect)
    {
        // The query's own list is returned, so removals through it change the statement itself.
        return plainSelect.getGroupByColumnReferences();
    }

    @Override
    protected Expression getExpression(Expression element)
    {
        return element;
    }

    @Override
    protected DBIcon getDefaultIcon() {
        return UIIcon.SORT;
    }
}
