/*
 * Builds or refreshes a visual query-builder diagram from the parsed SQL SELECT held in queryInfo.
 * loadDiagramFromQuery resolves the FROM table and each joined table to database entities and adds
 * them to the diagram. It then turns ON clauses and comma-join WHERE equalities into diagram joins
 * and ticks the attributes named in the select list. updateDiagramFromQuery only clears and
 * re-ticks attributes on entities already in the diagram. Both return without changes when there
 * is no parsed query, or when the body, after unwrapping a WITH item, is not a plain select; every
 * join and attribute step maps table references back to entities through findEntityByTable.
 */
package com.renritor.ee.vqb.ui.builder;

import com.renritor.ee.vqb.ui.model.ERDJoin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.WithItem;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.erd.model.ERDEntity;
import org.jkiss.dbeaver.ext.erd.model.ERDEntityAttribute;
import org.jkiss.dbeaver.ext.erd.model.ERDUtils;
import org.jkiss.dbeaver.ext.erd.model.EntityDiagram;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;
import org.jkiss.dbeaver.ui.editors.sql.syntax.SQLIdentifierDetector;
import org.jkiss.dbeaver.ui.editors.sql.syntax.SQLSearchUtils;
import org.jkiss.utils.CommonUtils;

/**
 * VQB Query Parser
 */
public class VQBQueryParser {

    private static final Log log = Log.getLog(VQBQueryParser.class);

    /**
     * Supplies the parsed statement and data source, and records WHERE conditions that
     * addJoinOnCondition turns into joins, so callers can drop them from WHERE.
     */
    private final VQBQueryInfo queryInfo;
    /**
     * Built once from the dialect's structure separator and identifier quote strings, then passed
     * to every qualified-name lookup in addQuerySourceItem.
     */
    private SQLIdentifierDetector identifierDetector;

    public VQBQueryParser(VQBQueryInfo queryInfo) {
        this.queryInfo = queryInfo;
        SQLDialect dialect = SQLUtils.getDialectFromDataSource(queryInfo.getQuery().getDataSource());
        identifierDetector = new SQLIdentifierDetector(dialect.getStructSeparator(), dialect.getIdentifierQuoteStrings());
    }

    /**
     * Starts a fresh diagram from the query; a null parsed query leaves the diagram as it is.
     */
    public void loadDiagramFromQuery(DBRProgressMonitor monitor, EntityDiagram diagram) {

        if (queryInfo.getParsedQuery() == null) {
            return;
        }

        fillDiagramFromSelect(monitor, diagram);
    }

    /**
     * Re-syncs column selection only: no entities or joins are added or removed here, only the
     * checked state, user data and aliases of attributes.
     */
    public void updateDiagramFromQuery(DBRProgressMonitor monitor, EntityDiagram diagram) {

        if (queryInfo.getParsedQuery() == null) {
            return;
        }

        SelectBody selectBody = queryInfo.getParsedQuery().getSelectBody();
        // Only one level of WITH is unwrapped; anything other than a PlainSelect under it is
        // logged and ignored.
        if (selectBody instanceof WithItem) {
            selectBody = ((WithItem) selectBody).getSelectBody();
        }
        if (!(selectBody instanceof PlainSelect)) {
            log.debug("Query is not a plain select: " + selectBody);
            return;
        }

        // Clean all attribute selections leaving only joins
        List<ERDEntity> entities = new ArrayList<>(diagram.getEntities());
        // If several entities are flagged primary, the last one in the copied list wins; if none
        // is, primaryTable stays null and unqualified column references resolve to null.
        ERDEntity primaryTable = null;
        for (ERDEntity table : entities) {
            if (table.isPrimary()) {
                primaryTable = table;
            }
            // Every attribute is unchecked first, so a column removed from the select list ends
            // unchecked once updateAttributesState re-ticks the rest.
            for (ERDEntityAttribute attr : table.getAttributes()) {
                attr.setChecked(false);
            }
        }

        updateAttributesState((PlainSelect) selectBody, primaryTable, entities);
    }

    private void fillDiagramFromSelect(DBRProgressMonitor monitor, EntityDiagram diagram) {
        SelectBody selectBody = queryInfo.getParsedQuery().getSelectBody();
        if (selectBody instanceof WithItem) {
            selectBody = ((WithItem) selectBody).getSelectBody();
        }
        if (!(selectBody instanceof PlainSelect)) {
            log.debug("Query is not a plain select: " + selectBody);
            return;
        }
        PlainSelect plainSelect = (PlainSelect) selectBody;

        // Null when the FROM item is not a plain table or cannot be found; joins are then built
        // against a null primary table.
        ERDEntity primaryTable = addQuerySourceItem(monitor, diagram, plainSelect.getFromItem());
        List<ERDEntity> sourceItems = new ArrayList<>();
        if (primaryTable != null) {
            primaryTable.setPrimary(true);
            sourceItems.add(primaryTable);
        }

        List<Join> joins = plainSelect.getJoins();
        if (!CommonUtils.isEmpty(joins)) {
            // Prepare joins
            Map<Join, ERDEntity> joinItems = new HashMap<>();
            // First pass resolves every joined table before any condition is read, so a condition
            // can refer to any table in the FROM clause, including one joined further down.
            for (Join join : joins) {
                ERDEntity joinTable = addQuerySourceItem(monitor, diagram, join.getRightItem());
                if (joinTable == null) {
                    log.debug("Can't find joined table " + join.getRightItem());
                    continue;
                }
                sourceItems.add(joinTable);
                joinItems.put(join, joinTable);
            }

            // Append joins
            for (Join join : joins) {
                // Tables that failed to resolve in the first pass have no map entry and get no
                // diagram join at all.
                ERDEntity joinTable = joinItems.get(join);
                if (joinTable == null) {
                    continue;
                }
                ERDJoin erdJoin = null;
                // An explicit ON clause takes precedence; the WHERE clause is searched only for
                // simple comma joins that have no ON.
                Expression onExpression = join.getOnExpression();
                if (onExpression != null) {
                    // Create join on expressions
                    erdJoin = addJoinOnExpression(sourceItems, joinTable, onExpression);
                } else if (join.isSimple()) {
                    Expression whereExpression = plainSelect.getWhere();
                    if (whereExpression != null) {
                        // This is 'comma' join. Expression should be in select condition (where).
                        // We need to make join and remove this expression from where
                        erdJoin = addJoinOnCondition(null, sourceItems, joinTable, primaryTable, plainSelect.getWhere());
                    }
                }
                // A join with no usable equality still gets an empty join to the primary table, so
                // the table stays connected in the diagram.
                if (erdJoin == null) {
                    // Create empty join
                    erdJoin = new ERDJoin(joinTable, primaryTable, false);
                }
                // Keep the parsed join in the diagram join
                erdJoin.setUserData(join);
            }
        }

        // Runs after all query tables are collected, so a qualified column can resolve to any of
        // them.
        updateAttributesState(plainSelect, primaryTable, sourceItems);

        // Complete all entities
        for (ERDEntity entity : sourceItems) {
            // Runs last, once every query table is already in the diagram.
            entity.addModelRelations(monitor, diagram, false, false);
        }
    }

    /**
     * Ticks the attributes named in the SELECT list. A plain column ticks its one matching
     * attribute, stores the select item as user data and copies a non-empty alias. A table.* item
     * ticks every attribute of that table. Functions, literals and other expressions tick nothing,
     * and unresolved tables or columns are only logged.
     */
    private void updateAttributesState(PlainSelect plainSelect, ERDEntity primaryTable, List<ERDEntity> sourceItems) {
        List<SelectItem> selectItems = plainSelect.getSelectItems();
        // Check only needed columns
        if (selectItems != null) {
            for (int i = 0; i < selectItems.size(); i++) {
                SelectItem si = selectItems.get(i);
                if (si instanceof SelectExpressionItem) {
                    Expression expression = ((SelectExpressionItem) si).getExpression();
                    // Only bare column references map to attributes; an expression such as
                    // upper(a.name) is skipped without a log entry.
                    if (expression instanceof Column) {
                        Column column = (Column) expression;
                        String columnName = column.getColumnName();
                        ERDEntity erdEntity = findEntityByTable(sourceItems, primaryTable, column.getTable());
                        if (erdEntity != null) {
                            ERDEntityAttribute attribute = DBUtils.findObject(erdEntity.getAttributes(), columnName);
                            if (attribute != null) {
                                attribute.setChecked(true);
                                // The select item is kept on the attribute so later code can find
                                // the exact SQL item behind a ticked column.
                                attribute.setUserData(si);
                                Alias alias = ((SelectExpressionItem) si).getAlias();
                                if (alias != null && !CommonUtils.isEmpty(alias.getName())) {
                                    attribute.setAlias(alias.getName());
                                }
                            } else {
                                log.debug("Can't detect table " + erdEntity.getName() + " column " + columnName);
                            }
                        } else {
                            log.debug("Can't detect column table: " + expression);
                        }
                    }
                } else if (si instanceof AllTableColumns) {
                    // For "o.*" every attribute of the entity matched by "o" is ticked, with the
                    // same select item as user data on each.
                    ERDEntity erdEntity = findEntityByTable(sourceItems, primaryTable, ((AllTableColumns) si).getTable());
                    if (erdEntity != null) {
                        for (ERDEntityAttribute attribute : erdEntity.getAttributes()) {
                            attribute.setChecked(true);
                            attribute.setUserData(si);
                        }
                    } else {
                        log.debug("Can't detect selected table " + si);
                    }
                }
            }
        }
    }

    /**
     * Walks a WHERE tree and turns column equalities between known tables into one join. Only AND
     * nodes are descended into: an equality under OR does not hold for every row, so it stays in
     * WHERE. The first usable equality creates the join and later ones add conditions to it, so
     * "a.id = b.id AND a.x = b.y" yields one join with two conditions.
     */
    private ERDJoin addJoinOnCondition(ERDJoin join, List<ERDEntity> sourceItems, ERDEntity primaryTable, ERDEntity joinTable, Expression condExpr) {
        // Both helpers strip parentheses first, so "(a.id = b.id)" still yields its two columns.
        Expression leftExpr = extractLeftExpression(condExpr);
        Expression rightExpr = extractRightExpression(condExpr);
        // The AND test is made on condExpr as given, so an AND wrapped in parentheses matches
        // neither branch and adds nothing.
        if (condExpr instanceof AndExpression) {
            join = addJoinOnCondition(join, sourceItems, primaryTable, joinTable, leftExpr);
            join = addJoinOnCondition(join, sourceItems, primaryTable, joinTable, rightExpr);
        } else if (condExpr instanceof EqualsTo && leftExpr instanceof Column && rightExpr instanceof Column) {
            Table leftTableColumn = ((Column) leftExpr).getTable();
            Table rightTableColumn = ((Column) rightExpr).getTable();
            // Both columns must carry a table qualifier; "id = b.id" is left in WHERE.
            if (leftTableColumn != null && rightTableColumn != null) {
                ERDEntity leftTable = findEntityByTable(sourceItems, primaryTable, leftTableColumn);
                ERDEntity rightTable = findEntityByTable(sourceItems, primaryTable, rightTableColumn);
                // Both tables must resolve and one of them must be the primaryTable argument; an
                // equality between two other joined tables is not used.
                if (leftTable != null && rightTable != null && (leftTable == primaryTable || rightTable == primaryTable)) {
                    String leftColumnName = ((Column) leftExpr).getColumnName();
                    String rightColumnName = ((Column) rightExpr).getColumnName();
                    if (!CommonUtils.isEmpty(leftColumnName) && !CommonUtils.isEmpty(rightColumnName)) {
                        ERDEntityAttribute leftColumn = DBUtils.findObject(leftTable.getAttributes(), leftColumnName);
                        ERDEntityAttribute rightColumn = DBUtils.findObject(rightTable.getAttributes(), rightColumnName);
                        if (leftColumn != null && rightColumn != null) {
                            // Only now, with both tables and both columns resolved, is the
                            // condition marked for exclusion; a failed lookup leaves it in WHERE.
                            queryInfo.excludeWhereCondition(condExpr);
                            // Orients the pair so the primaryTable argument is on the left: with
                            // primaryTable a and joinTable b, "b.id = a.b_id" becomes join(a, b)
                            // with condition (a.b_id, b.id).
                            if (rightTable == primaryTable && leftTable == joinTable) {
                                ERDEntity tmp = leftTable;
                                leftTable = rightTable;
                                rightTable = tmp;
                                ERDEntityAttribute tmpCol = leftColumn;
                                leftColumn = rightColumn;
                                rightColumn = tmpCol;
                            }
                            // Table order is fixed by the first usable equality; later equalities
                            // only add column pairs to the same join.
                            if (join == null) {
                                join = new ERDJoin(leftTable, rightTable, false);
                            }
                            join.addCondition(leftColumn, rightColumn);
                        }
                    }
                }
            }
        }
        return join;
    }

    /**
     * Strips any depth of parentheses, so "((x = y))" gives x; returns null when the inner
     * expression is not binary, such as a lone column.
     */
    private Expression extractLeftExpression(Expression condExpr) {
        while (condExpr instanceof Parenthesis) condExpr = ((Parenthesis) condExpr).getExpression();
        return condExpr instanceof BinaryExpression ?
            ((BinaryExpression) condExpr).getLeftExpression() : null;

    }


    /**
     * Mirrors extractLeftExpression for the right side: "((x = y))" gives y, and a non-binary
     * inner expression gives null.
     */
    private Expression extractRightExpression(Expression condExpr) {
        while (condExpr instanceof Parenthesis) condExpr = ((Parenthesis) condExpr).getExpression();
        return condExpr instanceof BinaryExpression ?
            ((BinaryExpression) condExpr).getRightExpression() : null;
    }

    /**
     * A root that is not a BinaryExpression, such as a parenthesized ON clause, yields null, and
     * the caller then falls back to an empty join.
     */
    private ERDJoin addJoinOnExpression(List<ERDEntity> sourceItems, ERDEntity joinTable, Expression condExpr) {
        if (condExpr instanceof BinaryExpression) {
            return makeJoinFromCondition(null, sourceItems, joinTable, (BinaryExpression) condExpr);
        }
        return null;
    }

    /**
     * Builds a join from an ON condition. AND nodes are walked recursively, and each qualified
     * column equality adds a column pair to one shared join. Unlike the WHERE variant, nothing is
     * excluded from the query, and any two resolved tables are accepted even when neither is
     * joinTable.
     */
    private ERDJoin makeJoinFromCondition(ERDJoin join, List<ERDEntity> sourceItems, ERDEntity joinTable, BinaryExpression condExpr) {
        Expression leftExpr = condExpr.getLeftExpression();
        Expression rightExpr = condExpr.getRightExpression();
        if (condExpr instanceof AndExpression) {
            // Only binary children are descended into; a parenthesized child is not a
            // BinaryExpression and is skipped without a log entry.
            if (condExpr.getLeftExpression() instanceof BinaryExpression) {
                join = makeJoinFromCondition(join, sourceItems, joinTable, (BinaryExpression) condExpr.getLeftExpression());
            }
            if (condExpr.getRightExpression() instanceof BinaryExpression) {
                join = makeJoinFromCondition(join, sourceItems, joinTable, (BinaryExpression) condExpr.getRightExpression());
            }
        } else if (condExpr instanceof EqualsTo && leftExpr instanceof Column && rightExpr instanceof Column) {
            Table leftTableColumn = ((Column) leftExpr).getTable();
            Table rightTableColumn = ((Column) rightExpr).getTable();
            if (leftTableColumn != null && rightTableColumn != null) {
                // joinTable is the fallback here, so a qualifier with neither name nor alias
                // resolves to the joined table rather than the primary one.
                ERDEntity leftTable = findEntityByTable(sourceItems, joinTable, leftTableColumn);
                ERDEntity rightTable = findEntityByTable(sourceItems, joinTable, rightTableColumn);
                // Puts joinTable on the left: for joinTable b, "ON a.id = b.a_id" becomes join(b,
                // a) with condition (b.a_id, a.id).
                if (joinTable == rightTable) {
                    ERDEntity tmp = leftTable;
                    leftTable = rightTable;
                    rightTable = tmp;
                    Expression tmpExpr = leftExpr;
                    leftExpr = rightExpr;
                    rightExpr = tmpExpr;
                }
                if (leftTable != null && rightTable != null) {
                    // The join is created once both tables resolve, before the column lookup, so
                    // "ON a.x = b.missing" still yields a join, but with no conditions.
                    if (join == null) {
                        join = new ERDJoin(leftTable, rightTable, false);
                    }
                    String leftColumnName = ((Column) leftExpr).getColumnName();
                    String rightColumnName = ((Column) rightExpr).getColumnName();
                    if (!CommonUtils.isEmpty(leftColumnName) && !CommonUtils.isEmpty(rightColumnName)) {
                        ERDEntityAttribute leftColumn = DBUtils.findObject(leftTable.getAttributes(), leftColumnName);
                        ERDEntityAttribute rightColumn = DBUtils.findObject(rightTable.getAttributes(), rightColumnName);
                        if (leftColumn != null && rightColumn != null) {
                            join.addCondition(leftColumn, rightColumn);
                        }
                    }
                }
            }
        } else {
            // Operators other than AND and column-to-column equality, such as OR or "<", are
            // logged and contribute nothing.
            log.debug("Can't parse expression [" + condExpr + "]. Skip.");
        }
        return join;
    }

    /**
     * Maps a SQL table reference to a query entity. An empty reference returns the primaryTable
     * argument. Otherwise it checks entity aliases, then catalog, schema and entity name in list
     * order, and the first match wins. All string comparisons are exact and case-sensitive, and
     * null means no match.
     */
    private ERDEntity findEntityByTable(List<ERDEntity> sourceItems, ERDEntity primaryTable, Table table) {
        String alias = table.getAlias() != null ? table.getAlias().getName() : null;
        // An unqualified reference, with no alias and no name, is taken to mean the fallback
        // entity the caller passes in.
        if (CommonUtils.isEmpty(alias) && CommonUtils.isEmpty(table.getName())) {
            // References main table
            return primaryTable;
        }
        for (ERDEntity erdEntity : sourceItems) {
            if (alias != null) {
                // Alias not null - match by alias
                if (alias.equals(erdEntity.getAlias())) {
                    return erdEntity;
                }
            } else if (table.getName().equals(erdEntity.getAlias())) {
                // Alias is null - match by name
                return erdEntity;
            }
            DBSEntity dbsEntity = erdEntity.getObject();
            // A catalog qualifier skips entities whose parent catalog is missing or named
            // differently; without one, any catalog matches.
            if (table.getDatabase() != null && !CommonUtils.isEmpty(table.getDatabase().getDatabaseName())) {
                DBSCatalog entCatalog = DBUtils.getParentOfType(DBSCatalog.class, dbsEntity);
                if (entCatalog == null || !entCatalog.getName().equals(table.getDatabase().getDatabaseName())) {
                    continue;
                }
            }
            // A schema qualifier works the same way: an entity with no schema parent, or a
            // differently named one, is skipped.
            if (!CommonUtils.isEmpty(table.getSchemaName())) {
                DBSSchema entSchema = DBUtils.getParentOfType(DBSSchema.class, dbsEntity);
                if (entSchema == null || !entSchema.getName().equals(table.getSchemaName())) {
                    continue;
                }
            }
            // When two entities share a name and pass the filters, such as the same table joined
            // twice, the first one in sourceItems is returned.
            if (dbsEntity.getName().equals(table.getName())) {
                return erdEntity;
            }
        }
        return null;
    }

    /**
     * Resolves a FROM or JOIN item to a diagram entity by looking up its qualified name in the
     * live data source. The entity gets the item's alias and is added to the diagram. Anything
     * that is not a plain table, or is not found as a DBSEntity, yields null.
     */
    private ERDEntity addQuerySourceItem(DBRProgressMonitor monitor, EntityDiagram diagram, FromItem fromItem) {
        // Subqueries and other non-table FROM items are not resolved and return null.
        if (fromItem instanceof Table) {
            Table fromTable = (Table) fromItem;
            DBPDataSource dataSource = queryInfo.getQuery().getDataSource();
            if (dataSource == null) {
                log.error("Can't create query builder without live connection");
                return null;
            }

            DBSObjectContainer topEntityContainer = DBUtils.getAdapter(DBSObjectContainer.class, dataSource);
            if (topEntityContainer == null) {
                log.error("Data source " + dataSource.getName() + " is not an object container");
                return null;
            }
            // Builds the lookup path from the most general part down: "sales.orders" gives
            // ["sales", "orders"], and a database qualifier adds one more element in front.
            List<String> objectNames = new ArrayList<>();
            if (fromTable.getDatabase() != null && !CommonUtils.isEmpty(fromTable.getDatabase().getDatabaseName())) {
                objectNames.add(fromTable.getDatabase().getDatabaseName());
            }
            if (!CommonUtils.isEmpty(fromTable.getSchemaName())) {
                objectNames.add(fromTable.getSchemaName());
            }
            objectNames.add(fromTable.getName());

            // Containers adapted from the data source's selected objects serve as fallback search
            // roots; objects with no container adapter leave null entries, which the loop skips.
            DBSObject[] selectableObjects = DBUtils.getSelectedObjects(dataSource);
            DBSObjectContainer[] containers = new DBSObjectContainer[selectableObjects.length];
            for (int i = 0; i < selectableObjects.length; i++) {
                containers[i] = DBUtils.getAdapter(DBSObjectContainer.class, selectableObjects[i]);
            }

            // Find object (search through all top level containers)
            DBSObject tableObject = SQLSearchUtils.findObjectByFQN(
                monitor, topEntityContainer, dataSource, objectNames, false, identifierDetector);
            // The lookup first tries from the top-level container, then each selected container in
            // order until the first hit.
            if (tableObject == null) {
                for (DBSObjectContainer container : containers) {
                    if (container != null) {
                        tableObject = SQLSearchUtils.findObjectByFQN(
                            monitor, container, dataSource, objectNames, false, identifierDetector);
                        if (tableObject != null) {
                            break;
                        }
                    }
                }
            }

            // A found object that is not a DBSEntity is treated like a miss and returns null.
            if (tableObject instanceof DBSEntity) {
                // Entity - try to find existing or create new
                ERDEntity erdEntity = ERDUtils.makeEntityFromObject(monitor, diagram, (DBSEntity) tableObject, fromItem);
                // The alias is copied so that findEntityByTable can later match qualifiers such as
                // "o.id" against this entity.
                if (fromItem.getAlias() != null) {
                    erdEntity.setAlias(fromItem.getAlias().getName());
                }
                diagram.addEntity(erdEntity, false);
                return erdEntity;
            }
        }
        return null;
    }

}
