/*
 * Drives the builder end to end with real SWT widgets: a query over an in-memory data source is
 * loaded, the diagram and SQL text are read back, and edits go through the panels' actions and
 * cell editors. Helpers render the diagram as a compact string, pump the event loop so the
 * deferred generator writes the document, and fetch a tab's panel by index. Each test runs on a
 * fresh instance with its own shell, disposed afterwards.
 */
package com.renritor.ee.vqb.ui.editor.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.ee.vqb.VQBUtils;
import com.renritor.ee.vqb.ui.builder.VQBQueryInfo;
import com.renritor.ee.vqb.ui.editor.VQBEditorPresentation;
import com.renritor.ee.vqb.ui.model.ERDJoin;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;
import org.jkiss.dbeaver.ext.erd.model.ERDAssociation;
import org.jkiss.dbeaver.ext.erd.model.ERDEntity;
import org.jkiss.dbeaver.ext.erd.model.ERDEntityAttribute;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.memory.MemoryDataSource;
import org.jkiss.dbeaver.model.impl.memory.MemoryTable;
import org.jkiss.dbeaver.model.sql.SQLQuery;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VQBTest {

    /**
     * One query that reaches every panel: an explicit join with ON, a comma join whose condition
     * sits in WHERE, an aliased column, a t.* item, GROUP BY, HAVING and a two-element ORDER BY.
     */
    private static final String QUERY = "SELECT o.id, o.total AS amount, c.name, p.* FROM orders o JOIN customers c ON o.customer_id = c.id, products p"
        + " WHERE o.product_id = p.id AND o.total > 100 GROUP BY o.id, c.name HAVING COUNT(*) > 1 ORDER BY o.total DESC, c.name";

    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);
    /**
     * The three tables and their columns are declared on this source, so p.* in the diagram
     * resolves to id and title.
     */
    private final MemoryDataSource dataSource = new MemoryDataSource("vqb");
    private final Document sqlText = new Document();
    /**
     * The editor part is an empty stub; the generated SQL lands in sqlText, which sql() reads.
     */
    private final VQBEditorPresentation presentation = new VQBEditorPresentation(new EditorPart() {
        public void doSave(IProgressMonitor monitor) { }
        public void doSaveAs() { }
        public void init(IEditorSite site, IEditorInput input) { }
        public boolean isDirty() { return false; }
        public boolean isSaveAsAllowed() { return false; }
        public void createPartControl(Composite parent) { }
        public void setFocus() { }
    }, sqlText);

    VQBTest() {
        table("orders", "id", "customer_id", "product_id", "total");
        table("customers", "id", "name");
        table("products", "id", "title");
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    private void table(String name, String... columns) {
        MemoryTable table = dataSource.addTable(name);
        for (String column : columns) {
            table.addColumn(column, DBPDataKind.STRING);
        }
    }

    /**
     * Controls are created only when the load succeeds, so a failed parse leaves no panel.
     */
    private boolean open(String sql) {
        boolean loaded = presentation.getVQBEditor().loadQuery(new SQLQuery(dataSource, sql));
        if (loaded) {
            presentation.createControl(shell);
        }
        return loaded;
    }

    /**
     * Renders each entity as name, alias and primary marker, then checked attributes as name or
     * name=alias, then each association as join(target source=target ...), closed by ")" for a
     * builder join carrying a parsed Join or " fk)" otherwise, each entity ending with "; ", for
     * example orders o primary: id total=amount; .
     */
    private String diagram() {
        StringBuilder text = new StringBuilder();
        for (ERDEntity entity : presentation.getVQBEditor().getDiagram().getEntities()) {
            text.append(entity.getName()).append(' ').append(entity.getAlias()).append(entity.isPrimary() ? " primary" : "").append(':');
            for (ERDEntityAttribute attribute : entity.getAttributes()) {
                if (attribute.isChecked()) {
                    text.append(' ').append(attribute.getName()).append(attribute.getAlias() == null ? "" : "=" + attribute.getAlias());
                }
            }
            for (ERDAssociation link : entity.getAssociations()) {
                text.append(" join(").append(link.getTargetEntity().getName());
                for (int i = 0; i < link.getSourceAttributes().size(); i++) {
                    text.append(' ').append(link.getSourceAttributes().get(i).getName()).append('=').append(link.getTargetAttributes().get(i).getName());
                }
                text.append(link instanceof ERDJoin && link.getUserData() instanceof Join ? ")" : " fk)");
            }
            text.append("; ");
        }
        return text.toString();
    }

    /**
     * Edits schedule generation with asyncExec, so queued events run until none is left before the
     * document is read.
     */
    private String sql() {
        while (display.readAndDispatch()) {
            // run the deferred query generator
        }
        return sqlText.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends VQBPanelQueryElements<?>> T panel(int index) {
        // Child 1 of the panel's control is the tab folder, child 0 being the toolbar.
        CTabFolder folder = (CTabFolder) ((Composite) presentation.getQueryPanel().getControl()).getChildren()[1];
        T panel = (T) folder.getItem(index).getData();
        // The tab is not selected, so aboutToBeShown is called directly, as showPanel would.
        panel.aboutToBeShown();
        return panel;
    }

    private static void run(VQBPanelQueryElements<?> panel, String actionName) {
        // A MenuManager collects the same contributions a toolbar would, so actions are found by
        // their text and run without a click.
        MenuManager menu = new MenuManager();
        panel.fillPanelContributions(menu);
        for (IContributionItem item : menu.getItems()) {
            if (item instanceof ActionContributionItem && actionName.equals(((ActionContributionItem) item).getAction().getText())) {
                ((ActionContributionItem) item).getAction().run();
                return;
            }
        }
        throw new AssertionError("No action " + actionName);
    }

    private static void editCell(VQBPanelQueryElements<?> panel, Object element, int column, String value) {
        // A null element skips opening an editor and fills whatever cell editor is already open,
        // as after an Add action.
        if (element != null) {
            panel.elementViewer.editElement(element, column);
        }
        for (Control control : panel.elementViewer.getTree().getChildren()) {
            // Combo editors commit on Selection, text editors on DefaultSelection, the Enter key.
            if (control instanceof CCombo) {
                ((CCombo) control).setText(value);
                control.notifyListeners(SWT.Selection, null);
            } else if (control instanceof Text) {
                ((Text) control).setText(value);
                control.notifyListeners(SWT.DefaultSelection, null);
            }
        }
    }

    @Test
    void queryBecomesDiagramAndCommaJoinConditionsLeaveWhere() {
        assertTrue(open(QUERY));
        // p.* checks all of the products columns, and both joins link to orders with the column
        // pairs of their conditions.
        assertEquals("orders o primary: id total=amount; customers c: name join(orders id=customer_id); "
            + "products p: id title join(orders id=product_id); ", diagram());
        VQBQueryInfo info = presentation.getVQBEditor().getQueryInfo();
        List<Expression> where = new ArrayList<>();
        // The root WHERE is passed as its own parent so its AND is flattened; the comma-join
        // equality is excluded, leaving one row.
        VQBUtils.collectNestedConditions(info, where, info.getPlainSelect().getWhere(), info.getPlainSelect().getWhere());
        assertEquals("[o.total > 100]", where.toString());
        // Generating moves that equality into the ON of products, the later of its two tables, and
        // turns the comma into INNER JOIN.
        assertEquals("SELECT o.id, o.total AS amount, c.name, p.* FROM orders o JOIN customers c ON o.customer_id = c.id"
            + " INNER JOIN products p ON o.product_id = p.id WHERE o.total > 100 GROUP BY o.id, c.name HAVING COUNT(*) > 1"
            + " ORDER BY o.total DESC, c.name", info.generateQueryText());
    }

    @Test
    void changedSqlRechecksColumnsAndCommaJoinWithoutConditionLinksToPrimary() {
        assertTrue(open("SELECT c.* FROM orders, customers c"));
        // With no condition the comma join still links customers to orders, shown as join(orders)
        // with no column pairs.
        assertEquals("orders null primary:; customers c: id name join(orders); ", diagram());
        // updateQuery keeps the same entities and rechecks only the new select list, with c.id
        // checked under the alias cid.
        presentation.getVQBEditor().updateQuery(new SQLQuery(dataSource, "SELECT orders.total, c.id AS cid FROM orders, customers c"));
        assertEquals("orders null primary: total; customers c: id=cid join(orders); ", diagram());
        // An equality under OR holds for some rows only: it stays in WHERE and makes no join condition
        assertTrue(open("SELECT c.* FROM orders, customers c WHERE orders.id = c.id OR c.name = 'x'"));
        assertEquals("orders null primary:; customers c: id name join(orders); ", diagram());
        assertTrue(presentation.getVQBEditor().getQueryInfo().generateQueryText().endsWith("WHERE orders.id = c.id OR c.name = 'x'"));
    }

    @Test
    void unparsableQueryIsReportedAndOtherSelectsShowEmptyPanels() {
        // showError opens a dialog that blocks; closing the active shell once the event loop runs
        // lets the failed open return.
        display.asyncExec(() -> display.getActiveShell().close());
        assertFalse(open("SELECT FROM WHERE"));
        // Nothing was loaded before in this instance, so the failed parse leaves no query at all.
        assertEquals(null, presentation.getVQBEditor().getQueryInfo());
        assertTrue(open("SELECT id FROM orders UNION SELECT id FROM customers"));
        // A UNION has no plain SELECT, so the Order By tab loads with no rows.
        VQBPanelQueryOrderBy orderBy = panel(3);
        assertEquals(0, orderBy.elementViewer.getTree().getItemCount());
    }

    @Test
    void joinTypeAndAliasEditsRegenerateSql() {
        open(QUERY);
        VQBPanelQueryJoins joins = panel(0);
        // Join 0 is the explicit join to customers; column 1 edits its type and column 2 its
        // alias.
        Join customers = presentation.getVQBEditor().getQueryInfo().getPlainSelect().getJoins().get(0);
        editCell(joins, customers, 1, "LEFT OUTER JOIN");
        assertTrue(sql().contains("FROM orders o LEFT OUTER JOIN customers c ON o.customer_id = c.id INNER JOIN products p ON o.product_id = p.id"), sql());
        // The join is fetched again from the current statement before the next edit.
        customers = presentation.getVQBEditor().getQueryInfo().getPlainSelect().getJoins().get(0);
        editCell(joins, customers, 2, "cu");
        // The new alias requalifies c in the select list, ON, GROUP BY and ORDER BY, and prints as
        // AS cu.
        assertTrue(sql().startsWith("SELECT o.id, o.total AS amount, cu.name, p.* FROM orders o LEFT OUTER JOIN customers AS cu ON o.customer_id = cu.id"), sql());
        assertTrue(sql().endsWith("GROUP BY o.id, cu.name HAVING COUNT(*) > 1 ORDER BY o.total DESC, cu.name"), sql());
    }

    @Test
    void orderByItemsAreAddedMovedReorderedAndRemoved() {
        open(QUERY);
        VQBPanelQueryOrderBy orderBy = panel(3);
        List<OrderByElement> items = presentation.getVQBEditor().getQueryInfo().getPlainSelect().getOrderByElements();
        // With the first element selected, Add inserts after it, so the new expression 1 becomes
        // the second ORDER BY item.
        orderBy.elementViewer.setSelection(new StructuredSelection(items.get(0)));
        run(orderBy, "Add Column/Expression");
        editCell(orderBy, null, 1, "1");
        assertTrue(sql().endsWith("ORDER BY o.total DESC, 1, c.name"), sql());
        // The indices follow the edits made so far: index 1 is the added 1 here, and c.name at the
        // removal below.
        orderBy.elementViewer.setSelection(new StructuredSelection(items.get(1)));
        run(orderBy, "Move Down");
        assertTrue(sql().endsWith("ORDER BY o.total DESC, c.name, 1"), sql());
        // Column 2 is the direction, set to the panel's own ascending label.
        editCell(orderBy, items.get(0), 2, VQBPanelQueryOrderBy.DIRECTION_ASCENDING);
        assertTrue(sql().endsWith("ORDER BY o.total ASC, c.name, 1"), sql());
        orderBy.elementViewer.setSelection(new StructuredSelection(items.get(1)));
        run(orderBy, "Remove");
        assertTrue(sql().endsWith("ORDER BY o.total ASC, 1"), sql());
    }

    @Test
    void havingConditionsAreAddedChangedAndRemovedInHavingOnly() {
        open(QUERY);
        VQBPanelQueryHaving having = panel(1);
        PlainSelect select = presentation.getVQBEditor().getQueryInfo().getPlainSelect();
        // Selecting the whole HAVING makes Add join the new condition to it with AND; a new
        // condition starts as expression = 1.
        having.elementViewer.setSelection(new StructuredSelection(select.getHaving()));
        run(having, "Add Column/Expression");
        editCell(having, null, 1, "SUM(o.total)");
        assertTrue(sql().endsWith("WHERE o.total > 100 GROUP BY o.id, c.name HAVING COUNT(*) > 1 AND SUM(o.total) = 1 ORDER BY o.total DESC, c.name"), sql());
        // HAVING is now the AND, whose left operand is the original COUNT(*) > 1; column 2 edits
        // its operator.
        Expression count = ((net.sf.jsqlparser.expression.BinaryExpression) select.getHaving()).getLeftExpression();
        editCell(having, count, 2, "<>");
        assertTrue(sql().contains("HAVING COUNT(*) <> 1 AND SUM(o.total) = 1 ORDER BY"), sql());
        // The new condition is the second child of the AND row at the top of the tree; removing it
        // leaves the single COUNT(*) <> 1 in the AND's place.
        TreeItem added = having.elementViewer.getTree().getItem(0).getItem(1);
        having.elementViewer.getTree().setSelection(added);
        run(having, "Remove");
        assertTrue(sql().endsWith("WHERE o.total > 100 GROUP BY o.id, c.name HAVING COUNT(*) <> 1 ORDER BY o.total DESC, c.name"), sql());
        // Removing the last condition drops the HAVING clause and leaves WHERE unchanged.
        having.elementViewer.setSelection(new StructuredSelection(select.getHaving()));
        run(having, "Remove");
        assertTrue(sql().endsWith("WHERE o.total > 100 GROUP BY o.id, c.name ORDER BY o.total DESC, c.name"), sql());
        // Without a selection a new condition starts the clause, or is added to the whole of it
        having.elementViewer.setSelection(StructuredSelection.EMPTY);
        run(having, "Add Column/Expression");
        editCell(having, null, 1, "MIN(o.total)");
        having.elementViewer.setSelection(StructuredSelection.EMPTY);
        run(having, "Add Column/Expression");
        editCell(having, null, 1, "MAX(o.total)");
        assertTrue(sql().endsWith("GROUP BY o.id, c.name HAVING MIN(o.total) = 1 AND MAX(o.total) = 1 ORDER BY o.total DESC, c.name"), sql());
    }

    @Test
    void groupByListsTheQueryGroups() {
        open(QUERY);
        VQBPanelQueryGroupBy groupBy = panel(2);
        // Rows are the GROUP BY items in order, column 0 their position counted from 1 and column
        // 1 their text.
        TreeItem[] items = groupBy.elementViewer.getTree().getItems();
        assertEquals(2, items.length);
        assertEquals("1 o.id", items[0].getText(0) + " " + items[0].getText(1));
        assertEquals("2 c.name", items[1].getText(0) + " " + items[1].getText(1));
    }
}
