/*
 * Tests the data compare bundle outside an OSGi framework. startBundle fakes both bundles with
 * proxies so that preferences and the compare plugin work, and the in-memory Table acts as a data
 * container by feeding rows to the receiver the way a read does. compareRows is checked for sorted
 * output, batched reading and the no-difference case, and the compare handler is checked for
 * rejecting a selection of one object with a single message box.
 */
package com.renritor.ui.data.compare;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ui.data.compare.handlers.EntityDataCompareHandler;
import com.renritor.ui.data.compare.internal.DataCompareActivator;
import com.renritor.ui.data.compare.internal.DataComparePreferencesInitializer;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.internal.CompareUIPlugin;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.impl.preferences.BundlePreferenceStore;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

class DataCompareTest {

    /**
     * Preference store of the faked data compare bundle, shared by all tests.
     */
    private static BundlePreferenceStore store;

    @BeforeAll
    static void startBundle() throws Exception {
        // Only getSymbolicName answers; every other Bundle method returns null.
        Bundle bundle = proxy(Bundle.class, (m, a) -> m.getName().equals("getSymbolicName") ? "com.renritor.ui.data.compare" : null);
        // The activator gets a context whose getBundle returns that proxy, so getDefault is set
        // before the preference defaults are written.
        new DataCompareActivator().start(proxy(BundleContext.class, (m, a) -> m.getName().equals("getBundle") ? bundle : null));
        // Writes the defaults that batchSizeDefaultsTo10000 reads back.
        new DataComparePreferencesInitializer().initializeDefaultPreferences();
        // outside OSGi no framework starts the compare plugin: give it its bundle
        java.lang.reflect.Field field = org.eclipse.core.runtime.Plugin.class.getDeclaredField("bundle");
        field.setAccessible(true);
        field.set(new CompareUIPlugin(), proxy(Bundle.class, (m, a) -> m.getName().equals("getSymbolicName") ? "org.eclipse.compare" : null));
        store = new BundlePreferenceStore(bundle);
    }

    @Test
    void batchSizeDefaultsTo10000() {
        assertEquals(10000, store.getInt("data.compare.batch.size"));
    }

    @Test
    void showsRowsThatDifferReadingWholeTablesInBatches() throws Exception {
        // Right holds the same rows in reverse with row 3 changed, so after sorting only that line
        // differs.
        Table left = new Table("left", "1 | a", "2 | b", "3 | c", "4 | d", "5 | e");
        Table right = new Table("right", "5 | e", "4 | d", "3 | X", "2 | b", "1 | a");
        // A batch size of 2 over five rows reads at offsets 0, 2 and 4, and stops after the third
        // read returns one row.
        DiffNode diff = DataCompareEditorInput.compareRows(new VoidProgressMonitor(), left, right, 2);
        // Both sides come out sorted, with the column header first.
        assertEquals("id | name\n1 | a\n2 | b\n3 | c\n4 | d\n5 | e\n", text(diff.getLeft()));
        assertEquals("id | name\n1 | a\n2 | b\n3 | X\n4 | d\n5 | e\n", text(diff.getRight()));
        assertEquals(List.of(0L, 2L, 4L), left.reads);
    }

    @Test
    void identicalTablesGiveNoDifference() throws Exception {
        // Same rows in another order and differently named tables: one read each with the large
        // batch gives equal texts, so there is no node.
        assertNull(DataCompareEditorInput.compareRows(new VoidProgressMonitor(), new Table("a", "1 | a", "2 | b"), new Table("b", "2 | b", "1 | a"), 10000));
    }

    @Test
    void handlerRefusesOneObject() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        AtomicInteger dialogs = new AtomicInteger();
        // the message box is modal: count it and press Enter to close it
        display.timerExec(500, () -> {
            dialogs.incrementAndGet();
            for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
                Event key = new Event();
                key.type = type;
                key.character = SWT.CR;
                key.keyCode = SWT.CR;
                display.post(key);
            }
        });
        // The selection holds a single table, and the active shell is supplied as the parent for
        // the handler's message.
        EvaluationContext context = new EvaluationContext(null, new Object());
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(new Table("t")));
        context.addVariable(ISources.ACTIVE_SHELL_NAME, shell);
        assertNull(new EntityDataCompareHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, context)));
        // Exactly one message box was shown and closed.
        assertEquals(1, dialogs.get());
        shell.dispose();
    }

    private static String text(Object element) throws Exception {
        // Reads the whole content stream of one diff side as UTF-8 text.
        return new String(((IStreamContentAccessor) element).getContents().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static DBCAttributeMetaData column(String label) {
        // Every method of this proxy returns the label, so getLabel yields the column name.
        return proxy(DBCAttributeMetaData.class, (m, a) -> label);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.util.function.BiFunction<java.lang.reflect.Method, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(DataCompareTest.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> answer.apply(m, a));
    }

    /** A table of in-memory rows, read the way a data source's table is read. */
    private static class Table implements DBSDataContainer {
        private final String name;
        private final List<String> rows;
        /**
         * Offset of each readData call, checked to prove the batching.
         */
        private final List<Long> reads = new ArrayList<>();

        Table(String name, String... rows) {
            this.name = name;
            this.rows = List.of(rows);
        }

        @Override
        public DBCStatistics readData(DBCExecutionSource source, DBCSession session, DBDDataReceiver receiver, DBDDataFilter filter,
                                      long firstRow, long maxRows, long flags, int fetchSize) throws org.jkiss.dbeaver.model.exec.DBCException {
            reads.add(firstRow);
            List<String[]> page = new ArrayList<>();
            // Serves rows from firstRow up to firstRow + maxRows, capped at the row count:
            // firstRow 4 and maxRows 2 over five rows serve index 4 only. Each row is split on the
            // ' | ' separator into its two values.
            for (int i = (int) firstRow; i < Math.min(rows.size(), firstRow + maxRows); i++) {
                page.add(rows.get(i).split(" \\| "));
            }
            // An array so the proxy lambda can advance it. nextRow pre-increments from -1, so the
            // first call lands on row 0, and a call past the page end returns false.
            int[] cursor = {-1};
            // Fixed columns id and name, matching the two parts of each row string.
            DBCResultSetMetaData meta = () -> List.of(column("id"), column("name"));
            DBCResultSet rs = proxy(DBCResultSet.class, (m, a) -> switch (m.getName()) {
                case "getMeta" -> meta;
                case "nextRow" -> ++cursor[0] < page.size();
                // The single argument is the column index.
                case "getAttributeValue" -> page.get(cursor[0])[(Integer) a[0]];
                default -> null;
            });
            // Calls the receiver in the order a real read does: start, then every row, then end.
            receiver.fetchStart(session, rs, firstRow, maxRows);
            while (rs.nextRow()) {
                receiver.fetchRow(session, rs);
            }
            receiver.fetchEnd(session, rs);
            return new DBCStatistics();
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public DBSObject getParentObject() {
            return null;
        }

        @Override
        public boolean isPersisted() {
            return true;
        }

        @Override
        public DBPDataSource getDataSource() {
            // A chain of proxies: any call on the data source yields an instance proxy, any call
            // on that yields an execution context proxy, and any call on that yields a session
            // whose methods all return null.
            return proxy(DBPDataSource.class, (m, a) -> proxy(org.jkiss.dbeaver.model.struct.DBSInstance.class, (m2, a2) ->
                proxy(org.jkiss.dbeaver.model.exec.DBCExecutionContext.class, (m3, a3) -> proxy(DBCSession.class, (m4, a4) -> null))));
        }
    }
}
