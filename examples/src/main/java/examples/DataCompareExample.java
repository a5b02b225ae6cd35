/*
 * Runs inside the workbench started by WorkbenchExample and exercises the data compare command on
 * Cassandra tables. It creates stock_a and stock_c with identical 25 rows and stock_b with rows 7
 * and 19 changed plus a row 26, then sets the compare batch size to 10, below both row counts. The
 * command runs three times with the current selection set as the menu would: for two differing
 * tables the opened editor's left and right texts are diffed line by line and printed; for one
 * table and for two identical tables a dialog is awaited, captured, logged and closed. Any failure
 * is rethrown as an IllegalStateException.
 */
package examples;

import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.model.CasTable;
import com.renritor.ui.data.compare.DataCompareEditorInput;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.model.impl.preferences.BundlePreferenceStore;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/**
 * Data compare (013) in the Eclipse runtime: two Cassandra tables whose rows partly differ are selected and the
 * part's compare command runs as the host's menu would run it; then one table alone, then two identical tables.
 * Run: WorkbenchExample renritor.examples.datacompare host port [screenshot folder]
 */
public class DataCompareExample implements IApplication {
    private static final String COMMAND = "com.renritor.ui.data.compare.entityDataCompare";

    @Override
    public Object start(IApplicationContext context) {
        // Arguments are host, port and an optional screenshot folder, defaulting to "target".
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        Path shots = Path.of(args.length > 2 ? args[2] : "target");
        return WorkbenchExample.run(() -> {
            try {
                DataSourceDescriptor container = WorkbenchExample.cassandra(null, "cassandra-compare", args[0], args[1]);
                StringBuilder rows = new StringBuilder();
                for (int i = 1; i <= 25; i++) {
                    rows.append(i).append(',');
                }
                WorkbenchExample.cql(container,
                    "DROP KEYSPACE IF EXISTS compare_demo",
                    "CREATE KEYSPACE compare_demo WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}",
                    "CREATE TABLE compare_demo.stock_a (id int PRIMARY KEY, item text, qty int)",
                    "CREATE TABLE compare_demo.stock_b (id int PRIMARY KEY, item text, qty int)",
                    "CREATE TABLE compare_demo.stock_c (id int PRIMARY KEY, item text, qty int)");
                for (int i = 1; i <= 25; i++) {
                    // Row i is built as, e.g. for 3, "(3, 'item 3', 30)"; stock_b gets qty 75 for
                    // id 7 and item 'changed' for id 19 instead.
                    String row = "(" + i + ", 'item " + i + "', " + i * 10 + ")";
                    WorkbenchExample.cql(container, "INSERT INTO compare_demo.stock_a (id, item, qty) VALUES " + row,
                        "INSERT INTO compare_demo.stock_c (id, item, qty) VALUES " + row,
                        "INSERT INTO compare_demo.stock_b (id, item, qty) VALUES " + (i == 7 ? "(7, 'item 7', 75)" : i == 19 ? "(19, 'changed', 190)" : row));
                }
                WorkbenchExample.cql(container, "INSERT INTO compare_demo.stock_b (id, item, qty) VALUES (26, 'item 26', 260)");
                CasDataSource ds = (CasDataSource) container.getDataSource();
                VoidProgressMonitor monitor = new VoidProgressMonitor();
                CasTable a = ds.getKeyspace("compare_demo").getTable(monitor, "stock_a");
                CasTable b = ds.getKeyspace("compare_demo").getTable(monitor, "stock_b");
                CasTable c = ds.getKeyspace("compare_demo").getTable(monitor, "stock_c");

                // The store reads and writes the compare bundle's preferences; the value is set as
                // the string "10" and read back with getInt.
                BundlePreferenceStore store = new BundlePreferenceStore(Platform.getBundle("com.renritor.ui.data.compare"));
                System.out.println("[example] data.compare.batch.size default: " + store.getInt("data.compare.batch.size"));
                store.setValue("data.compare.batch.size", "10");
                System.out.println("[example] data.compare.batch.size now: " + store.getInt("data.compare.batch.size") + " (tables have 25 and 26 rows)");

                // The selection variable holds both tables, as it would after selecting them in
                // the navigator.
                WorkbenchExample.executeCommand(COMMAND, ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(new Object[] {a, b}));
                // The command opens the compare editor asynchronously, so the run waits for an
                // active editor and pauses two more seconds before the screenshot.
                WorkbenchExample.waitFor(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor() != null, 60);
                Thread.sleep(2000);
                WorkbenchExample.screenshot(shots.resolve("compare-differ.png"));
                WorkbenchExample.ui(() -> {
                    IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                    DataCompareEditorInput input = (DataCompareEditorInput) editor.getEditorInput();
                    DiffNode diff = (DiffNode) input.getCompareResult();
                    System.out.println("[example] compare editor '" + editor.getTitle() + "': " + diff.getLeft().getName() + " <-> " + diff.getRight().getName());
                    String left = text(diff.getLeft()), right = text(diff.getRight());
                    // Each count is the number of lines minus one, e.g. 26 lines give 25.
                    System.out.println("[example] rows read: " + (left.split("\n").length - 1) + " / " + (right.split("\n").length - 1));
                    // A line counts as unique to one side when the other side does not contain it
                    // followed by a newline; expected differences are ids 7 and 19 on both sides
                    // and 26 only in stock_b.
                    left.lines().filter(l -> !right.contains(l + "\n")).forEach(l -> System.out.println("[example]   only in stock_a: " + l));
                    right.lines().filter(l -> !left.contains(l + "\n")).forEach(l -> System.out.println("[example]   only in stock_b: " + l));
                    // Closing without saving leaves no editor open, so the count printed after the
                    // identical-table run shows whether that run opened one.
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
                });

                // A single-table selection is expected to produce a dialog rather than an editor.
                WorkbenchExample.executeCommand(COMMAND, ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(a));
                answerDialog(shots.resolve("compare-one-table.png"));
                WorkbenchExample.executeCommand(COMMAND, ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(new Object[] {a, c}));
                answerDialog(shots.resolve("compare-identical.png"));
                System.out.println("[example] editors open after identical tables: "
                    + WorkbenchExample.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences().length));
                ds.shutdown(monitor);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits for the dialog, logs its texts, takes the screenshot and closes it. */
    private static void answerDialog(Path shot) throws InterruptedException {
        // waitFor returning false means no dialog came up in time; then nothing is captured.
        if (!WorkbenchExample.waitFor(() -> WorkbenchExample.dialog() != null, 60)) {
            System.out.println("[example] no dialog");
            return;
        }
        Thread.sleep(1000);
        WorkbenchExample.screenshot(shot);
        // The dialog's title and texts are read and the dialog is closed on the UI thread via
        // WorkbenchExample.ui.
        WorkbenchExample.ui(() -> {
            System.out.println("[example] dialog '" + WorkbenchExample.dialog().getText() + "': " + WorkbenchExample.texts(WorkbenchExample.dialog()));
            WorkbenchExample.dialog().close();
        });
    }

    private static String text(Object element) {
        try {
            // Compare elements are read as stream content and decoded as UTF-8; any failure is
            // rethrown unchecked, because the lambdas that call this cannot throw checked
            // exceptions.
            return new String(((IStreamContentAccessor) element).getContents().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void stop() {
    }
}
