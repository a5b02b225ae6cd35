// Stand-in for the host platform's CustomExpression: SQL text the parser did not understand, kept
// verbatim inside a parsed statement.
package org.jkiss.dbeaver.model.sql.parser;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;

public class CustomExpression extends ASTNodeAccessImpl implements Expression {
    private final String expression;

    public CustomExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Visitors know no custom text, so there is nothing to visit.
     */
    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
    }

    @Override
    public String toString() {
        return expression;
    }
}
