package com.renritor.ee.vqb.ui.builder;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

import org.jkiss.dbeaver.model.sql.SQLQuery;

/**
 * The query the builder edits: its text, the one parsed SELECT that all panels change in place, and the
 * WHERE equalities that the diagram shows as joins.
 */
public class VQBQueryInfo {

    private final SQLQuery query;
    private Select parsedQuery;
    private Exception parseError;
    private final List<Expression> excludedConditions = new ArrayList<>();

    public VQBQueryInfo(SQLQuery query) {
        this.query = query;
        try {
            Statement statement = CCJSqlParserUtil.parse(query.getText());
            if (statement instanceof Select) {
                parsedQuery = (Select) statement;
            } else {
                parseError = new IllegalArgumentException("Not a SELECT statement: " + query.getText());
            }
        } catch (JSQLParserException e) {
            parseError = e;
        }
    }

    public SQLQuery getQuery() {
        return query;
    }

    /**
     * Null when the text is not a SELECT that the parser understands; getParseError tells why.
     */
    public Select getParsedQuery() {
        return parsedQuery;
    }

    public Exception getParseError() {
        return parseError;
    }

    public PlainSelect getPlainSelect() {
        return parsedQuery != null && parsedQuery.getSelectBody() instanceof PlainSelect ? (PlainSelect) parsedQuery.getSelectBody() : null;
    }

    /**
     * The WHERE equality is shown by a diagram join, so the generated text puts it into that join.
     */
    public void excludeWhereCondition(Expression condition) {
        if (!isExcludedCondition(condition)) {
            excludedConditions.add(condition);
        }
    }

    public boolean isExcludedCondition(Expression condition) {
        for (Expression excluded : excludedConditions) {
            if (excluded == condition) {
                return true;
            }
        }
        return false;
    }

    /**
     * The SQL text of the edited statement. An excluded equality leaves WHERE and joins the ON
     * condition of the later of its two tables: FROM a, b WHERE a.id = b.a_id AND a.x = 1 becomes
     * FROM a INNER JOIN b ON a.id = b.a_id WHERE a.x = 1. One inside an OR stays in WHERE.
     */
    public String generateQueryText() {
        PlainSelect select = getPlainSelect();
        if (select != null && select.getJoins() != null) {
            for (Expression condition : excludedConditions) {
                Join join = findConditionJoin(select, (BinaryExpression) condition);
                if (join == null || !removeCondition(select, condition)) {
                    continue;
                }
                if (join.isSimple()) {
                    join.setSimple(false);
                    join.setInner(true);
                }
                join.setOnExpression(join.getOnExpression() == null ? condition : new AndExpression(join.getOnExpression(), condition));
            }
            excludedConditions.clear();
        }
        return parsedQuery.toString();
    }

    private static Join findConditionJoin(PlainSelect select, BinaryExpression condition) {
        int left = findSourceIndex(select, (Column) condition.getLeftExpression());
        int right = findSourceIndex(select, (Column) condition.getRightExpression());
        int index = Math.max(left, right);
        return left < 0 || right < 0 || index == 0 ? null : select.getJoins().get(index - 1);
    }

    /**
     * 0 for the FROM item, i for the i-th join, -1 when the column's qualifier names no source.
     */
    private static int findSourceIndex(PlainSelect select, Column column) {
        String qualifier = column.getTable() == null ? null : column.getTable().getName();
        if (qualifier == null) {
            return -1;
        }
        List<FromItem> sources = new ArrayList<>();
        sources.add(select.getFromItem());
        for (Join join : select.getJoins()) {
            sources.add(join.getRightItem());
        }
        for (int i = 0; i < sources.size(); i++) {
            FromItem source = sources.get(i);
            if (source.getAlias() != null ? qualifier.equals(source.getAlias().getName()) :
                source instanceof Table && qualifier.equals(((Table) source).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean removeCondition(PlainSelect select, Expression condition) {
        Expression where = select.getWhere();
        Expression rest = without(where, condition);
        select.setWhere(rest);
        return rest != where;
    }

    /**
     * The AND tree without the condition; the same object when the condition is not in an AND chain.
     */
    private static Expression without(Expression expr, Expression condition) {
        if (expr == condition) {
            return null;
        }
        if (expr instanceof AndExpression) {
            AndExpression and = (AndExpression) expr;
            Expression left = without(and.getLeftExpression(), condition);
            Expression right = without(and.getRightExpression(), condition);
            if (left == null || right == null) {
                return left == null ? right : left;
            }
            if (left != and.getLeftExpression() || right != and.getRightExpression()) {
                return new AndExpression(left, right);
            }
        } else if (expr instanceof Parenthesis) {
            Expression inner = without(((Parenthesis) expr).getExpression(), condition);
            if (inner != ((Parenthesis) expr).getExpression()) {
                return inner == null ? null : new Parenthesis(inner);
            }
        }
        return expr;
    }
}
