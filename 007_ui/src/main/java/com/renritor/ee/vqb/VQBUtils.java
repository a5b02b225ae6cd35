/*
 * Shared operations on the parsed JSqlParser SELECT and on the entity diagram that the builder
 * panels call: splitting a condition tree into display rows, collapsing a compound node to one
 * operand, listing qualified attribute names, and renaming a table alias through the whole
 * statement. The statement is changed in place, so every holder of its parts sees the change, and
 * nodes are matched by identity, never by equal text.
 */
package com.renritor.ee.vqb;

import com.renritor.ee.vqb.ui.builder.VQBQueryInfo;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

import org.jkiss.dbeaver.ext.erd.model.ERDEntity;
import org.jkiss.dbeaver.ext.erd.model.ERDEntityAttribute;
import org.jkiss.dbeaver.ext.erd.model.EntityDiagram;

/**
 * Helpers over the parsed query that the builder panels share.
 */
public class VQBUtils {

    /**
     * AND, OR and parentheses: nodes whose operands are shown as their own rows.
     */
    public static boolean isCompoundExpression(Expression expr) {
        // Parenthesis counts as compound here but is not a BinaryExpression, so
        // collectNestedConditions never flattens through it.
        return expr instanceof AndExpression || expr instanceof OrExpression || expr instanceof Parenthesis;
    }

    /**
     * Adds the rows under parent for its operand expr. An operand with the parent's own operator is
     * flattened, so a AND b AND c gives the rows a, b, c. WHERE equalities that the diagram shows as
     * joins are left out.
     */
    public static void collectNestedConditions(VQBQueryInfo queryInfo, List<? super Expression> result, Expression parent, Expression expr) {
        // Flattening needs the same class as the parent: a AND (b AND c) gives the row a plus the
        // parenthesis as one row, and so does a AND (b OR c). A caller may pass the root as both
        // parent and expr, so a root AND is flattened at once.
        if (expr instanceof BinaryExpression && isCompoundExpression(expr) && expr.getClass() == parent.getClass()) {
            collectNestedConditions(queryInfo, result, expr, ((BinaryExpression) expr).getLeftExpression());
            collectNestedConditions(queryInfo, result, expr, ((BinaryExpression) expr).getRightExpression());
        } else if (!queryInfo.isExcludedCondition(expr)) {
            // Excluded conditions are skipped by identity: for WHERE o.product_id = p.id AND
            // o.total > 100 with the equality excluded, only o.total > 100 is added.
            result.add(expr);
        }
    }

    /**
     * Puts keep in the place of compound, in WHERE, HAVING or a join condition.
     */
    public static void replaceCompoundWithSingle(PlainSelect select, BinaryExpression compound, Expression keep) {
        // A root has no parent node for the visitor below to rewrite, so a WHERE or HAVING root is
        // swapped here first.
        if (select.getWhere() == compound) {
            select.setWhere(keep);
        } else if (select.getHaving() == compound) {
            select.setHaving(keep);
        }
        // Roots are gathered after the swaps, so the walk starts from keep rather than from the
        // detached compound; absent clauses are null and skipped below.
        List<Expression> roots = new ArrayList<>();
        roots.add(select.getWhere());
        roots.add(select.getHaving());
        if (select.getJoins() != null) {
            for (Join join : select.getJoins()) {
                // An ON root is swapped the same way before the list takes the join's current
                // condition.
                if (join.getOnExpression() == compound) {
                    join.setOnExpression(keep);
                }
                roots.add(join.getOnExpression());
            }
        }
        ExpressionVisitorAdapter replacer = new ExpressionVisitorAdapter() {
            @Override
            protected void visitBinaryExpression(BinaryExpression expr) {
                // Both sides are checked before super descends, so the walk goes on into keep and
                // not into the removed node.
                if (expr.getLeftExpression() == compound) {
                    expr.setLeftExpression(keep);
                }
                if (expr.getRightExpression() == compound) {
                    expr.setRightExpression(keep);
                }
                super.visitBinaryExpression(expr);
            }

            @Override
            public void visit(Parenthesis parenthesis) {
                // A parenthesis holds its operand outside any BinaryExpression, so it needs its
                // own check: (a AND b) reduced to a becomes (a).
                if (parenthesis.getExpression() == compound) {
                    parenthesis.setExpression(keep);
                }
                super.visit(parenthesis);
            }
        };
        for (Expression root : roots) {
            if (root != null) {
                root.accept(replacer);
            }
        }
    }

    /**
     * alias.column (or table.column) of every attribute in the diagram, for the column combos.
     */
    public static List<String> getAttributeNames(EntityDiagram diagram, boolean checkedOnly) {
        List<String> names = new ArrayList<>();
        for (ERDEntity entity : diagram.getEntities()) {
            // The alias wins over the table name: orders aliased o with attributes id and total
            // gives o.id and o.total; a diagram with no entities gives an empty list.
            String qualifier = entity.getAlias() != null ? entity.getAlias() : entity.getName();
            for (ERDEntityAttribute attribute : entity.getAttributes()) {
                if (!checkedOnly || attribute.isChecked()) {
                    names.add(qualifier + "." + attribute.getName());
                }
            }
        }
        return names;
    }

    /**
     * Gives the table a new alias (none when alias is null) and requalifies every column and t.*
     * of the statement that used the old one.
     */
    public static void updateTableAlias(VQBQueryInfo queryInfo, Table table, Alias alias) {
        // The old qualifier must be read before setAlias overwrites it; with no alias the table
        // name is the qualifier, so dropping alias c from customers turns c.name into
        // customers.name.
        String oldQualifier = table.getAlias() != null ? table.getAlias().getName() : table.getName();
        String newQualifier = alias != null ? alias.getName() : table.getName();
        table.setAlias(alias);
        PlainSelect select = queryInfo.getPlainSelect();
        // Without a plain SELECT, as for a UNION, only the table's own alias changes.
        if (select == null) {
            return;
        }
        ExpressionVisitorAdapter requalifier = new ExpressionVisitorAdapter() {
            @Override
            public void visit(Column column) {
                // Only qualified columns whose qualifier equals the old one exactly, case
                // included, are renamed; unqualified columns stay as they are.
                if (column.getTable() != null && oldQualifier.equals(column.getTable().getName())) {
                    column.getTable().setName(newQualifier);
                }
            }
        };
        List<Expression> expressions = new ArrayList<>();
        for (SelectItem item : select.getSelectItems()) {
            // A t.* item is a SelectItem the expression visitor cannot reach, so its table name is
            // renamed directly; expression items are queued for the walk.
            if (item instanceof SelectExpressionItem) {
                expressions.add(((SelectExpressionItem) item).getExpression());
            } else if (item instanceof AllTableColumns && oldQualifier.equals(((AllTableColumns) item).getTable().getName())) {
                ((AllTableColumns) item).getTable().setName(newQualifier);
            }
        }
        expressions.add(select.getWhere());
        expressions.add(select.getHaving());
        if (select.getJoins() != null) {
            for (Join join : select.getJoins()) {
                expressions.add(join.getOnExpression());
            }
        }
        // GROUP BY and ORDER BY are walked too: renaming c to cu turns GROUP BY o.id, c.name into
        // GROUP BY o.id, cu.name.
        if (select.getGroupByColumnReferences() != null) {
            expressions.addAll(select.getGroupByColumnReferences());
        }
        if (select.getOrderByElements() != null) {
            for (OrderByElement element : select.getOrderByElements()) {
                expressions.add(element.getExpression());
            }
        }
        for (Expression expression : expressions) {
            if (expression != null) {
                expression.accept(requalifier);
            }
        }
    }
}
