/*
 * Drives the chart result-set presentation in a real SWT shell over in-memory tables. table builds
 * a MemoryTable on a new data source, controller wraps its rows in a ResultSetModel behind a
 * minimal IResultSetController, and show creates the presentation and fills it. bars flattens
 * series 0 of the chart's dataset to "axis/series: key=value ...". Dialog tests queue work with
 * asyncExec before the call that opens the modal dialog, so that work runs inside the dialog's own
 * event loop.
 */
package com.renritor.ee.chart.ui.resultset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import com.renritor.ee.chart.model.ChartMeasurement;
import com.renritor.ee.chart.model.ChartSampleFunction;
import org.eclipse.ui.IWorkbenchPartSite;
import org.jfree.data.category.CategoryDataset;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDAttributeBindingMeta;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.memory.MemoryColumn;
import org.jkiss.dbeaver.model.impl.memory.MemoryDataSource;
import org.jkiss.dbeaver.model.impl.memory.MemoryTable;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ResultsChartPresentationTest {

    /**
     * Each call to table gets a new data source name, test1, test2 and so on, so separate tables
     * do not share a source unless a test adds one on purpose.
     */
    private static int sourceCount;
    private final Display display = Display.getDefault();
    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own shell,
     * disposed in close.
     */
    private final Shell shell = new Shell(display);

    @AfterEach
    void close() {
        shell.dispose();
    }

    static MemoryTable table(String name, Object[][] rows, Object... columns) {
        MemoryTable table = new MemoryDataSource("test" + (++sourceCount)).addTable(name);
        // columns alternates name and DBPDataKind, so the loop steps by two.
        for (int i = 0; i < columns.length; i += 2) {
            table.addColumn((String) columns[i], (DBPDataKind) columns[i + 1]);
        }
        for (Object[] row : rows) {
            table.addRow(row);
        }
        return table;
    }

    static IResultSetController controller(MemoryTable table) {
        List<DBDAttributeBinding> bindings = new ArrayList<>();
        for (MemoryColumn column : table.getAttributes(null)) {
            // Each binding keeps the table as its container and the column as its entity
            // attribute, which lets the presentation see primary and foreign keys when it picks
            // columns.
            DBDAttributeBindingMeta binding = new DBDAttributeBindingMeta(table, null, column);
            binding.setEntityAttribute(column);
            bindings.add(binding);
        }
        ResultSetModel model = new ResultSetModel();
        model.setMetaData(bindings);
        model.setData(table.getRows(), false);
        return new IResultSetController() {
            public ResultSetModel getModel() { return model; }
            public DBSDataContainer getDataContainer() { return table; }
            // The memory data source also serves as the execution context.
            public DBCExecutionContext getExecutionContext() { return (MemoryDataSource) table.getDataSource(); }
            public IWorkbenchPartSite getSite() { return null; }
        };
    }

    private ResultsChartPresentation show(MemoryTable table) {
        ResultsChartPresentation presentation = new ResultsChartPresentation();
        presentation.createPresentation(controller(table), shell);
        presentation.refreshData(true, false, false);
        return presentation;
    }

    private static String bars(ResultsChartPresentation presentation) {
        // Only series 0 is read. The domain-axis label names the group column and the row key
        // names the value column.
        CategoryDataset data = presentation.chart.getCategoryPlot().getDataset();
        StringBuilder text = new StringBuilder(presentation.chart.getCategoryPlot().getDomainAxis().getLabel() + "/" + data.getRowKey(0) + ":");
        for (int i = 0; i < data.getColumnCount(); i++) {
            text.append(" ").append(data.getColumnKey(i)).append("=").append(data.getValue(0, i).doubleValue());
        }
        return text.toString();
    }

    private static final Object[][] SALES = {{"North", 120.5, 3L}, {"South", 80L, 2L}, {"North", 40L, 1L}};

    @Test
    void barChartSumsRepeatedCategoriesOfTheAutomaticColumns() {
        ResultsChartPresentation presentation = show(table("sales", SALES,
            "region", DBPDataKind.STRING, "amount", DBPDataKind.NUMERIC, "units", DBPDataKind.NUMERIC));
        // North sums 120.5 + 40 = 160.5 and South is 80. units is not charted because amount is
        // the first numeric column after the group.
        assertEquals("region/amount: North=160.5 South=80.0", bars(presentation));
        assertEquals(null, presentation.chart.getLegend());
    }

    @Test
    void columnChoiceFollowsKeysAndKinds() {
        // A numeric foreign key groups; the first other numeric is the value.
        MemoryTable dict = table("category", new Object[][]{{1L, "Books"}}, "id", DBPDataKind.NUMERIC, "name", DBPDataKind.STRING);
        // category_id references category.id, so it groups even though it is numeric; its two rows
        // sum to 5 + 7 = 12 under key 1.
        MemoryTable sales = table("sales", new Object[][]{{1L, 5L}, {1L, 7L}}, "category_id", DBPDataKind.NUMERIC, "amount", DBPDataKind.NUMERIC);
        sales.addForeignKey(sales.getColumn("category_id"), dict.addPrimaryKey(dict.getColumn("id")));
        assertEquals("category_id/amount: 1=12.0", bars(show(sales)));
        // Without a text column the first numeric column groups.
        assertEquals("a/b: 1=2.0", bars(show(table("nums", new Object[][]{{1L, 2L}}, "a", DBPDataKind.NUMERIC, "b", DBPDataKind.NUMERIC))));
        // A unique key wins over the first text column.
        MemoryTable keyed = table("keyed", new Object[][]{{"x", "K1", 4L}}, "name", DBPDataKind.STRING, "code", DBPDataKind.STRING, "v", DBPDataKind.NUMERIC);
        // Making code the primary key puts it ahead of name, the first text column.
        keyed.addPrimaryKey(keyed.getColumn("code"));
        assertEquals("code/v: K1=4.0", bars(show(keyed)));
    }

    @Test
    void nothingToChartOpensTheSettingsDialog() {
        AtomicBoolean opened = new AtomicBoolean();
        // Runs once the modal settings dialog spins the event loop. It records whether the dialog
        // has the expected title, then closes it so show can return.
        display.asyncExec(() -> {
            Shell dialog = display.getActiveShell();
            opened.set(dialog != null && dialog.getText().equals("Charts for [single]"));
            dialog.close();
        });
        // A single numeric column cannot give both a group and a value, so the dialog opens and
        // the chart gets an error title.
        ResultsChartPresentation presentation = show(table("single", new Object[][]{{1L}}, "total", DBPDataKind.NUMERIC));
        assertTrue(opened.get());
        assertEquals("Can not generate chart from data", presentation.chart.getTitle().getText());
    }

    @Test
    void settingsDialogChangesValueColumnAndFunctionAndTheLayoutIsKept() {
        MemoryTable sales = table("sales", SALES, "region", DBPDataKind.STRING, "amount", DBPDataKind.NUMERIC, "units", DBPDataKind.NUMERIC);
        ResultsChartPresentation presentation = show(sales);
        display.asyncExec(() -> {
            List<Control> controls = new ArrayList<>();
            collect(display.getActiveShell(), controls);
            List<Combo> combos = new ArrayList<>();
            for (Control c : controls) {
                if (c instanceof Combo) combos.add((Combo) c);
            }
            // In widget-tree order, combo 1 is the value column and combo 2 is the function. MAX
            // on units gives North max(3,1) = 3 and South 2.
            choose(combos.get(1), "units");
            choose(combos.get(2), "MAX");
            for (Control c : controls) {
                if (c instanceof Button && "OK".equals(((Button) c).getText())) {
                    assertTrue(c.isEnabled());
                    // Firing Selection on the OK button stands in for a click, and the assertion
                    // just before it requires OK to be enabled after the choices.
                    c.notifyListeners(SWT.Selection, new Event());
                }
            }
        });
        // Returns true because the queued code confirmed the dialog with OK, and the chart is
        // rebuilt from the new choices.
        assertTrue(presentation.canvas.showChartConfigDialog());
        assertEquals("region/units: North=3.0 South=2.0", bars(presentation));
        // A new presentation of the same container reuses the stored layout.
        assertEquals("region/units: North=3.0 South=2.0", bars(show(sales)));
    }

    @Test
    void sampleFunctionsCombineRepeatedValues() {
        List<Number> samples = List.of(4, 1.5, 6);
        StringBuilder results = new StringBuilder();
        for (ChartSampleFunction fn : ChartSampleFunction.values()) {
            results.append(fn).append('=').append(fn.execute(samples).doubleValue()).append(' ');
        }
        // Over 4, 1.5 and 6 the sum is 11.5, so AVG is 11.5/3 = 3.8333333333333335; the order of
        // the string follows the declaration order of the enum constants.
        assertEquals("AVG=3.8333333333333335 SUM=11.5 FIRST=4.0 LAST=6.0 MIN=1.5 MAX=6.0 COUNT=3.0 ", results.toString());
    }

    @Test
    void dictionaryReplacesKeysWithLabels() {
        MemoryTable category = table("category", new Object[][]{{1L, "Books"}, {2L, "Games"}}, "id", DBPDataKind.NUMERIC, "name", DBPDataKind.STRING);
        // sales is added to category's data source so the foreign key and the dictionary lookup
        // reach category.
        MemoryTable sales = ((MemoryDataSource) category.getDataSource()).addTable("sales");
        sales.addColumn("category_id", DBPDataKind.NUMERIC);
        sales.addColumn("amount", DBPDataKind.NUMERIC);
        sales.addForeignKey(sales.getColumn("category_id"), category.addPrimaryKey(category.getColumn("id")));
        // The key is an Integer while category ids are Long; 3L has no category row.
        sales.addRow(2, 10L);
        sales.addRow(3L, 5L);
        IResultSetController controller = controller(sales);
        List<DBDAttributeBinding> bindings = controller.getModel().getVisibleAttributes();

        ChartMeasurement measurement = new ChartMeasurement();
        measurement.setGroupAttributes(Collections.singletonList(bindings.get(0)));
        measurement.setValueAttribute(bindings.get(1));
        measurement.setUseDictionaries(true);
        measurement.loadDataFromModel(new VoidProgressMonitor(), controller);
        // Integer 2 matches the Long key 2; key 3 has no label and stays raw.
        assertEquals("Games", measurement.getValues().get(0).getTitle());
        assertEquals("3", measurement.getValues().get(1).getTitle());
        // The dictionary lookup must close every session it opened on the category source.
        assertEquals(0, ((MemoryDataSource) category.getDataSource()).getOpenSessions());
    }

    private static void choose(Combo combo, String item) {
        combo.select(combo.indexOf(item));
        // Programmatic select sends no event, so Modify is fired by hand to reach the dialog's
        // listener.
        combo.notifyListeners(SWT.Modify, new Event());
    }

    /**
     * Depth-first with a parent before its children, so combo indexes follow the dialog's layout
     * order.
     */
    private static void collect(Control control, List<Control> result) {
        result.add(control);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, result);
            }
        }
    }
}
