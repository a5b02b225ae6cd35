/*
 * Loads a SELECT into the visual query builder against an in-memory schema and shows it next to
 * its SQL text. main parses the arguments, builds tables in a MemoryDataSource, and makes a shell
 * split between a text viewer and the builder panel, both bound to one JFace Document. The builder
 * loads the query first, and printDiagram dumps its entities, joins, checked columns and WHERE
 * conditions. An optional --update replaces the text and updates the builder before a listener
 * starts printing each later change. The SWT loop then runs until the shell is closed or the
 * --close-after timer disposes it.
 */
package examples;

import com.renritor.ee.vqb.VQBUtils;
import com.renritor.ee.vqb.ui.editor.VQBEditor;
import com.renritor.ee.vqb.ui.editor.VQBEditorPresentation;
import com.renritor.ee.vqb.ui.model.ERDJoin;
import com.renritor.ee.vqb.ui.model.VQBJoinType;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.statement.select.Join;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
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

/**
 * 007_ui: opens a SELECT in the visual query builder.
 * <p>
 * Usage: VQBExample ["SELECT ..." [table:column,column ...]] [--update "SELECT ..."] [--close-after SECONDS]
 * <br>The tables make up the connection's schema. The builder's diagram of the query is printed
 * (with --update, again after the SQL text changed), then the SQL text and the query panel are shown;
 * each edit in the panel prints the regenerated SQL.
 */
public class VQBExample {

    /**
     * The default query mixes an explicit JOIN, a comma join tied by WHERE, aliases, a star
     * column, GROUP BY, HAVING and ORDER BY.
     */
    static final String QUERY = "SELECT o.id, o.total AS amount, c.name, p.* FROM orders o JOIN customers c ON o.customer_id = c.id, products p"
        + " WHERE o.product_id = p.id AND o.total > 100 GROUP BY o.id, o.total, c.name HAVING COUNT(*) > 1 ORDER BY o.total DESC, c.name";
    /**
     * The default schema as table:column,column specs, used only when no table spec is given.
     */
    static final String[] TABLES = {"orders:id,customer_id,product_id,total", "customers:id,name", "products:id,title,price"};

    public static void main(String[] args) {
        String sql = QUERY, update = null;
        List<String> tables = new ArrayList<>();
        int closeAfter = 0;
        // --update and --close-after consume the next argument, and a flag given as the last
        // argument makes args[++i] throw. Any other argument containing a colon is a table spec,
        // and any remaining argument is the SQL, with the last one winning.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--update")) {
                update = args[++i];
            } else if (args[i].equals("--close-after")) {
                closeAfter = Integer.parseInt(args[++i]);
            } else if (args[i].contains(":")) {
                tables.add(args[i]);
            } else {
                sql = args[i];
            }
        }
        MemoryDataSource dataSource = new MemoryDataSource("vqb");
        for (String table : tables.isEmpty() ? List.of(TABLES) : tables) {
            // Limit 2 keeps everything after the first colon as the column list, so
            // "customers:id,name" gives table customers with columns id and name.
            String[] nameColumns = table.split(":", 2);
            MemoryTable memoryTable = dataSource.addTable(nameColumns[0]);
            for (String column : nameColumns[1].split(",")) {
                // Every column gets the string data kind, whatever it holds.
                memoryTable.addColumn(column, DBPDataKind.STRING);
            }
        }

        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Visual query builder");
        shell.setLayout(new FillLayout());
        shell.setSize(900, 600);
        SashForm sash = new SashForm(shell, SWT.VERTICAL);
        // One document shared by the text viewer and the presentation, so both work on the same
        // SQL text.
        Document sqlText = new Document(sql);
        new TextViewer(sash, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER).setDocument(sqlText);
        // The presentation needs an EditorPart, and the stub class below supplies one with no
        // workbench behind it.
        VQBEditorPresentation presentation = new VQBEditorPresentation(new SqlEditorPart(), sqlText);
        VQBEditor builder = presentation.getVQBEditor();
        // If loading fails, the builder panel is never created and the shell shows only the SQL
        // text.
        if (builder.loadQuery(new SQLQuery(dataSource, sql))) {
            printDiagram(builder);
            presentation.createControl(sash);
            // The text viewer gets a quarter of the height and the builder three quarters.
            sash.setWeights(1, 3);
            if (update != null) {
                // The text is changed first and the builder is then updated from the same SQL, so
                // both show the new query before the diagram is printed again.
                sqlText.set(update);
                builder.updateQuery(new SQLQuery(dataSource, update));
                System.out.println("After the SQL text changed to: " + update);
                printDiagram(builder);
            }
        } else {
            System.out.println("Query not loaded");
        }
        // Added after the load and the --update step, so those programmatic changes are not
        // printed; only later edits are.
        sqlText.addDocumentListener(new IDocumentListener() {
            public void documentAboutToBeChanged(DocumentEvent event) { }
            public void documentChanged(DocumentEvent event) {
                System.out.println("SQL: " + event.getDocument().get());
            }
        });

        shell.open();
        if (closeAfter > 0) {
            // Converts seconds to milliseconds; disposing the shell ends the loop below.
            display.timerExec(closeAfter * 1000, shell::dispose);
        }
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    static void printDiagram(VQBEditor builder) {
        System.out.println("Entities:");
        // Each entity prints with its alias, if any, and a marker when it is the primary one.
        for (ERDEntity entity : builder.getDiagram().getEntities()) {
            System.out.println("  " + entity.getName() + (entity.getAlias() == null ? "" : " AS " + entity.getAlias())
                + (entity.isPrimary() ? " (primary)" : ""));
        }
        System.out.println("Joins:");
        // Joins are found by walking each entity's associations and keeping only the ERDJoin ones.
        for (ERDEntity entity : builder.getDiagram().getEntities()) {
            for (ERDAssociation link : entity.getAssociations()) {
                if (link instanceof ERDJoin) {
                    StringBuilder conditions = new StringBuilder();
                    // Source and target attributes pair up by index into ON and AND terms, giving
                    // orders.customer_id = customers.id for the JOIN in the default query; the
                    // join type name comes from the parser Join held as the link's user data.
                    for (int i = 0; i < link.getSourceAttributes().size(); i++) {
                        conditions.append(i == 0 ? " ON " : " AND ").append(link.getSourceEntity().getName()).append('.')
                            .append(link.getSourceAttributes().get(i).getName()).append(" = ").append(link.getTargetEntity().getName())
                            .append('.').append(link.getTargetAttributes().get(i).getName());
                    }
                    System.out.println("  " + link.getSourceEntity().getName() + " - " + link.getTargetEntity().getName() + ": "
                        + VQBJoinType.getByJoin((Join) link.getUserData()).getName() + conditions);
                }
            }
        }
        System.out.println("Checked columns:");
        for (ERDEntity entity : builder.getDiagram().getEntities()) {
            for (ERDEntityAttribute attribute : entity.getAttributes()) {
                if (attribute.isChecked()) {
                    System.out.println("  " + entity.getName() + "." + attribute.getName()
                        + (attribute.getAlias() == null ? "" : " AS " + attribute.getAlias()));
                }
            }
        }
        // Conditions are collected from the parsed WHERE of the builder's SELECT; with no WHERE
        // the list stays empty and [] is printed.
        Expression where = builder.getQueryInfo().getPlainSelect().getWhere();
        List<Expression> conditions = new ArrayList<>();
        if (where != null) {
            VQBUtils.collectNestedConditions(builder.getQueryInfo(), conditions, where, where);
        }
        System.out.println("WHERE conditions that are no join: " + conditions);
    }

    /**
     * The SQL editor as the builder sees it; outside a workbench it has no site.
     */
    static class SqlEditorPart extends EditorPart {
        /**
         * Every method is a no-op, so the part is never dirty and builds no controls of its own.
         */
        public void doSave(IProgressMonitor monitor) { }
        public void doSaveAs() { }
        public void init(IEditorSite site, IEditorInput input) { }
        public boolean isDirty() { return false; }
        public boolean isSaveAsAllowed() { return false; }
        public void createPartControl(Composite parent) { }
        public void setFocus() { }
    }
}
