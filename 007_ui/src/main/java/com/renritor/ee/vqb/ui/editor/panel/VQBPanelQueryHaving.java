/*
 * Shows the HAVING clause as one root row and writes edited conditions back with setHaving.
 */
package com.renritor.ee.vqb.ui.editor.panel;

import com.renritor.ee.vqb.ui.editor.VQBEditorPresentation;

import java.util.Collections;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.statement.select.PlainSelect;

class VQBPanelQueryHaving extends VQBPanelQueryCondition {

    protected VQBPanelQueryHaving(VQBEditorPresentation presentation) {
        super(presentation);
    }

    @Override
    protected void updateExpression(PlainSelect plainSelect, Expression expression)
    {
        // Replaces the whole HAVING condition of the given select.
        plainSelect.setHaving(expression);
    }

    @Override
    protected List<Expression> extractRootItems(PlainSelect plainSelect)
    {
        if (plainSelect.getHaving() == null) {
            // Null stands for a query with no HAVING clause.
            return null;
        }
        return Collections.singletonList(plainSelect.getHaving());
    }

}
