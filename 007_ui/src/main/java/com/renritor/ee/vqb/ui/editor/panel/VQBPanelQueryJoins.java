/*
 * Shows the joins of the parsed query's plain select as a tree and lets the user edit each join's
 * type and alias in place. Each Join is a root row, and its ON condition becomes its children,
 * split into separate conditions when the expression is compound. loadElements feeds the join list
 * to the viewer, and the content provider walks it through getJoinConditions. A type edit writes
 * the chosen type into the Join and then calls refreshDiagramAndStatement. An alias edit goes
 * through VQBUtils.updateTableAlias.
 */
package com.renritor.ee.vqb.ui.editor.panel;

import com.renritor.ee.vqb.VQBUtils;
import com.renritor.ee.vqb.ui.editor.VQBEditorPresentation;
import com.renritor.ee.vqb.ui.model.VQBJoinType;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.ui.controls.CustomComboBoxCellEditor;
import org.jkiss.dbeaver.ui.controls.TreeContentProvider;
import org.jkiss.dbeaver.ui.controls.ViewerColumnController;
import org.jkiss.utils.CommonUtils;

/**
 * Query panel listing joined tables with their join conditions
 */
class VQBPanelQueryJoins extends VQBPanelQueryElements<Object> {

    protected VQBPanelQueryJoins(VQBEditorPresentation presentation)
    {
        super(presentation);
    }

    @Override
    protected DBIcon getDefaultIcon() {
        return null;
    }

    @Override
    protected TreeContentProvider makeContentProvider() {
        return new TreeContentProvider() {
            // When the input is a single Join, its conditions are the top-level rows. Any other
            // input is handed to the base provider.
            @Override
            public Object[] getElements(Object inputElement)
            {
                if (inputElement instanceof Join) {
                    return getChildren(inputElement);
                }
                return super.getElements(inputElement);
            }

            @Override
            public Object[] getChildren(Object element)
            {
                // A simple join, or a join with no ON expression, has no child rows. This matches
                // hasChildren, which answers true only when getJoinConditions is non-null.
                if (element instanceof Join) {
                    Expression joinConditions = getJoinConditions((Join)element);
                    if (joinConditions == null) {
                        return null;
                    }
                    List<Expression> conditions = new ArrayList<>();
                    // A compound condition is split by VQBUtils into separate rows. Any other
                    // expression becomes a single row.
                    if (VQBUtils.isCompoundExpression(joinConditions))
                    {
                        VQBUtils.collectNestedConditions(
                            getQueryInfo(),
                            conditions,
                            joinConditions,
                            joinConditions);
                    } else {
                        conditions.add(joinConditions);
                    }

                    return conditions.toArray();
                }
                return null;
            }

            @Override
            public boolean hasChildren(Object element)
            {
                // Uses the same test as getChildren, so the viewer shows an expand marker only for
                // joins that will actually produce condition rows.
                if (element instanceof Join) {
                    Expression joinConditions = getJoinConditions((Join)element);
                    if (joinConditions != null) {
                        return true;
                    }
                }
                return false;
            }

        };
    }

    @Override
    protected void loadElements() {
        SelectBody selectBody = getQueryInfo().getParsedQuery().getSelectBody();
        // Only a PlainSelect carries a join list. Any other select body gets an empty input, so
        // rows left over from an earlier query are cleared.
        if (selectBody instanceof PlainSelect) {
            elementViewer.setInput(((PlainSelect) selectBody).getJoins());
        } else {
            elementViewer.setInput(new ArrayList<>(0));
        }
        // Expands every join so its conditions are visible without a click.
        elementViewer.expandAll();
    }

    @Override
    protected void fillColumns(ViewerColumnController<Object, Object> columnController) {
        super.fillColumns(columnController);

        columnController.addColumn("Table / Conditions", "Joined table and join conditions", SWT.LEFT, true, true,
            element -> {
                // A join row shows the full name only when the joined item is a Table, and any
                // other FromItem leaves the cell empty. A condition row shows the expression's SQL
                // text.
                if (element instanceof Join) {
                    FromItem rightItem = ((Join) element).getRightItem();
                    if (rightItem instanceof Table) {
                        return ((Table) rightItem).getFullyQualifiedName();
                    }
                } else if (element instanceof Expression) {
                    return element.toString();
                }
                return null;
            }, null);

        EditingSupport joinTypeEditorSupport = new EditingSupport(elementViewer) {
            // Made once and used for every edit; its control goes with the tree.
            private ComboBoxCellEditor editor;

            @Override
            protected CellEditor getCellEditor(Object element)
            {
                // The combo is built lazily on the first edit and then reused for every later
                // edit.
                if (editor != null) {
                    return editor;
                }
                editor = new CustomComboBoxCellEditor(elementViewer, elementViewer.getTree(), new String[0], SWT.DROP_DOWN | SWT.READ_ONLY);
                VQBJoinType[] joinTypes = VQBJoinType.values();
                List<String> joinTypeNames = new ArrayList<>();
                // Lists only the supported join types, in enum order, so a type that cannot be
                // applied never appears in the list.
                for (VQBJoinType joinType : joinTypes) {
                    if (joinType.isSupported()) {
                        joinTypeNames.add(joinType.getName());
                    }
                }

                editor.setItems(joinTypeNames.toArray(new String[joinTypeNames.size()]));
                return editor;
            }

            @Override
            protected boolean canEdit(Object element)
            {
                return element instanceof Join;
            }

            @Override
            protected Object getValue(Object element)
            {
                if (element instanceof Join) {
                    return VQBJoinType.getByJoin((Join) element).getName();
                }
                return null;
            }

            @Override
            protected void setValue(Object element, Object value)
            {
                if (element instanceof Join) {
                    VQBJoinType currentJoinType = VQBJoinType.getByJoin((Join) element);
                    VQBJoinType selected = VQBJoinType.getByName((String)value);
                    // Reselecting the current type changes nothing. This skips a needless diagram
                    // and statement refresh.
                    if (currentJoinType != selected) {
                        selected.setJoinType((Join) element);
                        refreshDiagramAndStatement();
                    }
                }
            }
        };
        // Type
        columnController.addColumn("Type", "Join type", SWT.LEFT, true, true, element -> {
            if (element instanceof Join) {
                return VQBJoinType.getByJoin((Join) element).getName();
            }
            return null;
        }, joinTypeEditorSupport);

        // Alias
        TextEditingSupport aliasEditingSupport = new TextEditingSupport<Object>() {
            @Override
            protected boolean canEdit(Object element) {
                return element instanceof Join;
            }
            @Override
            protected String convertExpressionToString(Object element) {
                if (element instanceof Join) {
                    Alias alias = ((Join) element).getRightItem().getAlias();
                    return alias == null ? "" : alias.getName();
                } else {
                    return null;
                }
            }
            @Override
            protected void updateElementText(Object element, String text) {
                if (element instanceof Join) {
                    // Clearing the text sets the alias to null, which removes it. Only a Table on
                    // the right side is updated, and the edit is ignored for any other FromItem.
                    Alias alias = CommonUtils.isEmpty(text) ? null : new Alias(text);
                    if (((Join) element).getRightItem() instanceof Table) {
                        VQBUtils.updateTableAlias(getQueryInfo(), (Table)((Join) element).getRightItem(), alias);
                    }
                }
            }
        };
        columnController.addColumn("Alias", "Table alias", SWT.LEFT, true, true, element -> {
            if (element instanceof Join) {
                // Unlike the editor value, a missing alias gives null here, so the cell stays
                // empty.
                Alias alias = ((Join) element).getRightItem().getAlias();
                return alias == null ? null : alias.getName();
            }
            return null;
        }, aliasEditingSupport);

    }

    private Expression getJoinConditions(Join join) {
        // A simple join never reports conditions, even if an ON expression exists. A non-simple
        // join returns its ON expression, which can be null, so callers check the result.
        if (join.isSimple()) {
            return null;
        } else {
            return join.getOnExpression();
        }
    }

}
