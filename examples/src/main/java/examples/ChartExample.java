package examples;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.renritor.ee.chart.ui.resultset.ResultsChartPresentation;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDAttributeBindingMeta;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.memory.MemoryColumn;
import org.jkiss.dbeaver.model.impl.memory.MemoryDataSource;
import org.jkiss.dbeaver.model.impl.memory.MemoryTable;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;

/**
 * 002_chart: shows a CSV file's rows as the host's results viewer would in its Chart view.
 * <p>
 * Usage: ChartExample data.csv [column=dictionary.csv ...] [--close-after SECONDS]
 * <br>The first line of a CSV names the columns; a column whose values are all numbers is NUMERIC.
 * column=dictionary.csv makes that column a foreign key to the first column of dictionary.csv,
 * whose first text column gives the labels ("Use dictionary" in the chart settings).
 */
public class ChartExample {

    public static void main(String[] args) throws Exception {
        // JFreeChart only needs AWT fonts; a headless AWT loads no second GTK next to SWT's.
        System.setProperty("java.awt.headless", "true");
        MemoryDataSource dataSource = new MemoryDataSource("csv");
        MemoryTable table = loadCsv(dataSource, Path.of(args[0]));
        int closeAfter = 0;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--close-after")) {
                closeAfter = Integer.parseInt(args[++i]);
            } else {
                String[] ref = args[i].split("=", 2);
                MemoryTable dictionary = loadCsv(dataSource, Path.of(ref[1]));
                table.addForeignKey(table.getColumn(ref[0]), dictionary.addPrimaryKey(dictionary.getAttributes(null).get(0)));
            }
        }

        // The results viewer binds each result column to its table column and fetches the rows.
        List<DBDAttributeBinding> bindings = new ArrayList<>();
        for (MemoryColumn column : table.getAttributes(null)) {
            DBDAttributeBindingMeta binding = new DBDAttributeBindingMeta(table, null, column);
            binding.setEntityAttribute(column);
            bindings.add(binding);
        }
        ResultSetModel model = new ResultSetModel();
        model.setMetaData(bindings);
        model.setData(table.getRows(), false);

        IResultSetController controller = new IResultSetController() {
            public ResultSetModel getModel() { return model; }
            public DBSDataContainer getDataContainer() { return table; }
            public DBCExecutionContext getExecutionContext() { return dataSource; }
            public IWorkbenchPartSite getSite() { return null; }
        };

        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Chart: " + table.getName());
        shell.setLayout(new GridLayout());
        shell.setSize(900, 600);
        ResultsChartPresentation presentation = new ResultsChartPresentation();
        presentation.createPresentation(controller, shell);
        shell.open();
        // As after the viewer's first fetch: new metadata, new rows, no kept state.
        presentation.refreshData(true, false, false);
        if (closeAfter > 0) {
            display.timerExec(closeAfter * 1000, shell::dispose);
        }
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    static MemoryTable loadCsv(MemoryDataSource dataSource, Path file) throws Exception {
        List<String> lines = Files.readAllLines(file);
        String[] header = lines.get(0).split(",");
        List<String[]> cells = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) {
                cells.add(line.split(",", -1));
            }
        }
        MemoryTable table = dataSource.addTable(file.getFileName().toString().replaceFirst("\\.csv$", ""));
        boolean[] numeric = new boolean[header.length];
        for (int c = 0; c < header.length; c++) {
            numeric[c] = true;
            for (String[] row : cells) {
                numeric[c] &= row[c].trim().matches("-?\\d+(\\.\\d+)?");
            }
            table.addColumn(header[c].trim(), numeric[c] ? DBPDataKind.NUMERIC : DBPDataKind.STRING);
        }
        for (String[] row : cells) {
            Object[] values = new Object[header.length];
            for (int c = 0; c < header.length; c++) {
                String v = row[c].trim();
                values[c] = !numeric[c] ? v : v.contains(".") ? (Object) Double.valueOf(v) : (Object) Long.valueOf(v);
            }
            table.addRow(values);
        }
        return table;
    }
}
