/*
 * Command-line walk-through of the InfluxDB model: main connects a container through
 * InfluxDataSourceProvider, printTree dumps databases, measurements, retention policies and users,
 * and each line of the statement file either switches the default database or runs as a query
 * whose result sets go to printResult. printResult prints the rows and then feeds the same rows to
 * the time-series provider that the adapter factory supplies for a QueryContainer. With --ui, two
 * SWT shells follow, both driven by runShell. showConsistencyMenu builds a proxy window, page and
 * editor so that the contributor finds the connection's execution context.
 */
package examples;

import com.renritor.ee.influxdb.InfluxDataSourceProvider;
import com.renritor.ee.influxdb.data.InfluxDataContainerAdapterFactory;
import com.renritor.ee.influxdb.exec.InfluxExecutionContext;
import com.renritor.ee.influxdb.exec.InfluxResultSet;
import com.renritor.ee.influxdb.exec.InfluxSession;
import com.renritor.ee.influxdb.model.InfluxDataSource;
import com.renritor.ee.influxdb.model.InfluxDatabase;
import com.renritor.ee.influxdb.model.InfluxMeasurement;
import com.renritor.ee.influxdb.model.InfluxMeasurementField;
import com.renritor.ee.influxdb.model.InfluxMeasurementTag;
import com.renritor.ee.influxdb.model.InfluxRetentionPolicy;
import com.renritor.ee.influxdb.model.InfluxUser;
import com.renritor.ee.influxdb.views.InfluxConnectionPage;
import com.renritor.ee.influxdb.views.InfluxConsistencyLevelContributor;
import com.renritor.ee.model.timeseries.TSDataProvider;
import com.renritor.ee.model.timeseries.TSMeasurement;
import com.renritor.ee.model.timeseries.TSPoint;
import com.renritor.ee.model.timeseries.TSProjection;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPContextProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDAttributeBindingMeta;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.IDataSourceConnectionEditorSite;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * 003/004 InfluxDB: opens the data source through InfluxDataSourceProvider, prints the navigator tree, runs the
 * statements of a file with a row limit (a line "USE db" switches the active database), prints each result and
 * the time series the adapter factory's provider makes of it. With --ui [seconds] it then shows the connection
 * page (saved on OK, or after the given seconds) and the consistency-level menu.
 * Arguments: host port user password("-" for none) database file [limit [offset]] [--ui [seconds]]
 */
public class InfluxDBExample {

    public static void main(String[] args) throws Exception {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName(args[0]);
        cfg.setHostPort(args[1]);
        cfg.setUserName(args[2]);
        cfg.setUserPassword(args[3].equals("-") ? "" : args[3]);
        cfg.setDatabaseName(args[4]);
        // Each line of the file is one statement; blank lines are skipped later.
        List<String> statements = Files.readAllLines(Path.of(args[5]));
        // Arguments before --ui are positional. For host port user pw db file 50 --ui 10, uiArg is
        // 7 and end is 7, so limit is 50, offset keeps its default of 0, and the shell auto-closes
        // after 10 seconds.
        int uiArg = List.of(args).indexOf("--ui");
        int end = uiArg < 0 ? args.length : uiArg;
        // Defaults: at most 100 rows, starting at offset 0.
        long limit = end > 6 ? Long.parseLong(args[6]) : 100, offset = end > 7 ? Long.parseLong(args[7]) : 0;

        DBPDriver driver = new DriverDescriptor("influxdb", "InfluxDB (influxdb-java)", "8086");
        InfluxDataSourceProvider provider = new InfluxDataSourceProvider();
        DataSourceDescriptor container = new DataSourceDescriptor("InfluxDB example", driver, cfg);
        VoidProgressMonitor monitor = new VoidProgressMonitor();
        // The provider is passed explicitly, so the container connects without looking one up from
        // the driver.
        InfluxDataSource dataSource = (InfluxDataSource) container.connect(monitor, provider);
        System.out.println("URL: " + container.getActualConnectionConfiguration().getUrl());
        System.out.println("Server: " + dataSource.getInfo().getDatabaseProductName() + " " + dataSource.getInfo().getDatabaseProductVersion());
        // Reading the driver name can fail with a RuntimeException when no OSGi bundle is present;
        // the example prints that failure and carries on.
        try {
            System.out.println("Driver: " + dataSource.getInfo().getDriverName());
        } catch (RuntimeException e) {
            System.out.println("Driver: no OSGi bundle here (" + e + ")");
        }

        printTree(dataSource, monitor);

        // the host registers the factory through its plugin.xml (org.eclipse.core.runtime.adapters)
        AdapterManager.getDefault().registerAdapters(new InfluxDataContainerAdapterFactory(), DBSDataContainer.class);
        for (String text : statements) {
            if (text.isBlank()) {
                continue;
            }
            System.out.println("\n> " + text);
            // Case-insensitive prefix check: "use mydb" switches to the database whose name is
            // trimmed from position 4 onward.
            if (text.regionMatches(true, 0, "USE ", 0, 4)) {
                dataSource.setDefaultObject(monitor, dataSource.getChild(monitor, text.substring(4).trim()));
                continue;
            }
            // Opens a new session from the default context for every statement, so a USE before it
            // takes effect.
            try (InfluxSession session = dataSource.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "Example")) {
                DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, text, false, false, false);
                // Applies the same offset and row limit to every statement.
                statement.setLimit(offset, limit);
                // A statement can yield several result sets; each is opened, printed and closed
                // before nextResults moves on.
                if (statement.executeStatement()) {
                    do {
                        try (InfluxResultSet rs = (InfluxResultSet) statement.openResultSet()) {
                            printResult(dataSource, session, text, rs);
                        }
                    } while (statement.nextResults());
                } else {
                    System.out.println("(no results)");
                }
                statement.close();
            } catch (DBException e) {
                System.out.println("Error: " + e.getMessage());
            }
        }

        if (uiArg >= 0) {
            // Without a number after --ui, seconds is 0 and the shells stay open until closed by
            // hand.
            int seconds = args.length > uiArg + 1 ? Integer.parseInt(args[uiArg + 1]) : 0;
            showConnectionPage(container, provider, driver, seconds);
            // Runs after the connection page has closed, since runShell blocks until its shell is
            // disposed.
            showConsistencyMenu(dataSource.getDefaultContext(false), seconds);
        }
        // Disconnect comes last, after the UI has used the default context.
        container.disconnect(monitor);
    }

    private static void printTree(InfluxDataSource dataSource, VoidProgressMonitor monitor) throws DBException {
        System.out.println(dataSource.getName());
        for (InfluxDatabase db : dataSource.getDatabases()) {
            System.out.println("  " + dataSource.getObjectTypeTerm(null, "database", false) + " " + db.getName() + (db.isSystem() ? " (system)" : ""));
            // System databases show only a measurement count, without fields, tags or retention
            // policies.
            if (db.isSystem()) {
                System.out.println("    " + db.getMeasurements(monitor).size() + " " + dataSource.getObjectTypeTerm(null, "measurement", true));
                continue;
            }
            for (InfluxMeasurement m : db.getMeasurements(monitor)) {
                System.out.println("    " + dataSource.getObjectTypeTerm(null, "measurement", false) + " " + m.getName());
                for (InfluxMeasurementField f : m.getFields(monitor)) {
                    System.out.println("      field " + f.getName() + " " + f.getTypeName());
                }
                for (InfluxMeasurementTag t : m.getTags(monitor)) {
                    System.out.println("      tag " + t.getName() + " " + t.getTagValues(monitor));
                }
            }
            for (InfluxRetentionPolicy rp : db.getRetentionPolicies(monitor)) {
                System.out.println("    retention policy " + rp.getName() + " duration=" + rp.getDuration() + " shard=" + rp.getShardGroupDuration()
                    + " replicaN=" + rp.getReplicaN() + (rp.isDefault() ? " default" : ""));
            }
        }
        for (InfluxUser user : dataSource.getUsers(monitor)) {
            System.out.println("  user " + user.getName() + (user.isAdmin() ? " (admin)" : ""));
        }
    }

    /** Prints the rows, then what the host's time-series view would get from the adapter for them. */
    private static void printResult(InfluxDataSource dataSource, InfluxSession session, String text, InfluxResultSet rs) throws DBException {
        // The rows are buffered first because the same values are printed and then handed to the
        // time-series provider.
        System.out.println("[" + rs.getResultSetName() + "]");
        List<? extends DBCAttributeMetaData> attrs = rs.getMeta().getAttributes();
        List<Object[]> rows = new ArrayList<>();
        while (rs.nextRow()) {
            Object[] row = new Object[attrs.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getAttributeValue(i);
            }
            rows.add(row);
        }
        List<String> labels = new ArrayList<>();
        attrs.forEach(a -> labels.add(a.getLabel()));
        System.out.println(String.join(" | ", labels));
        rows.forEach(r -> System.out.println(String.join(" | ", List.of(r).stream().map(String::valueOf).toList())));
        // Only SELECT statements that returned columns are turned into time series.
        if (!text.trim().toLowerCase().startsWith("select") || attrs.isEmpty()) {
            return;
        }
        DBSDataContainer container = new QueryContainer(dataSource, text);
        // Each column becomes a meta binding tied to the query container and the session.
        DBDAttributeBinding[] bindings = attrs.stream().map(a -> new DBDAttributeBindingMeta(container, session, a)).toArray(DBDAttributeBinding[]::new);
        Object[][] data = rows.toArray(new Object[0][]);
        // The adapter factory registered in main supplies the provider for this container;
        // initData has to run before any series, projections or points are asked for.
        TSDataProvider ts = Adapters.adapt(container, TSDataProvider.class);
        ts.initData(bindings, data);
        System.out.println("time series '" + ts.getSeriesName() + "', projections " + ts.getProjections(data));
        for (TSMeasurement m : ts.getMeasurements()) {
            List<TSProjection> projections = new ArrayList<>();
            // The leading null stands for the measurement without a projection; each projection
            // follows.
            projections.add(null);
            projections.addAll(ts.getProjections(data));
            for (TSProjection p : projections) {
                StringBuilder points = new StringBuilder();
                for (TSPoint point : ts.getPoints(m, p, data)) {
                    points.append(' ').append(point.getDate().toInstant()).append('=').append(point.getValue());
                }
                System.out.println("  " + m.getName() + (p == null ? "" : " [" + p + "]") + ":" + points);
            }
        }
    }

    /** Shows the page as the host's connection dialog does: load, edit, save on OK. */
    private static void showConnectionPage(DataSourceDescriptor container, InfluxDataSourceProvider provider, DBPDriver driver, int seconds) {
        // ok is created before the page so updateButtons can use it; moveAbove then places the
        // page above the button.
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setText("InfluxDB connection");
        shell.setLayout(new GridLayout(1, false));
        InfluxConnectionPage page = new InfluxConnectionPage();
        Button ok = new Button(shell, SWT.PUSH);
        page.setSite(new IDataSourceConnectionEditorSite() {
            @Override
            public DBPDataSourceContainer getActiveDataSource() {
                return container;
            }

            @Override
            public DBPDriver getDriver() {
                return driver;
            }

            @Override
            public void updateButtons() {
                ok.setEnabled(page.isComplete());
            }
        });
        page.createControl(shell);
        page.getControl().moveAbove(ok);
        // loadSettings reads from the site's active data source, which is the connected container.
        page.loadSettings();
        ok.setText("OK");
        ok.addListener(SWT.Selection, e -> {
            page.saveSettings(container);
            shell.close();
        });
        // When seconds is positive, the auto action fires OK, which saves the settings and closes
        // the shell.
        runShell(shell, seconds, () -> ok.notifyListeners(SWT.Selection, null));
        // Prints what saveSettings wrote into the container's configuration, together with the URL
        // the provider builds from it.
        DBPConnectionConfiguration cfg = container.getConnectionConfiguration();
        System.out.println("\nSaved: host=" + cfg.getHostName() + " port=" + cfg.getHostPort() + " database=" + cfg.getDatabaseName()
            + " user=" + cfg.getUserName() + " ssl=" + cfg.getProviderProperty("@dbeaver-influxdb.use.ssl")
            + " consistency=" + cfg.getProviderProperty("@dbeaver-default.consistency.level@") + " savePassword=" + container.isSavePassword()
            + " -> URL " + provider.getConnectionURL(driver, cfg));
    }

    /** Shows the consistency menu for an editor whose context is the connection's; choosing an item sets the level. */
    private static void showConsistencyMenu(InfluxExecutionContext context, int seconds) {
        // Proxy chain: window, then page, then editor, then context. Only getActivePage,
        // getActiveEditor and getExecutionContext return something; every other method returns
        // null.
        Object editor = Proxy.newProxyInstance(InfluxDBExample.class.getClassLoader(), new Class<?>[] {IEditorPart.class, DBPContextProvider.class},
            (proxy, method, margs) -> method.getName().equals("getExecutionContext") ? context : null);
        Object page = Proxy.newProxyInstance(InfluxDBExample.class.getClassLoader(), new Class<?>[] {IWorkbenchPage.class},
            (proxy, method, margs) -> method.getName().equals("getActiveEditor") ? editor : null);
        // Setting this proxy as the active window lets the contributor reach the connection's
        // context through the active editor.
        UIUtils.setActiveWorkbenchWindow((IWorkbenchWindow) Proxy.newProxyInstance(InfluxDBExample.class.getClassLoader(),
            new Class<?>[] {IWorkbenchWindow.class}, (proxy, method, margs) -> method.getName().equals("getActivePage") ? page : null));

        Shell shell = new Shell(Display.getDefault());
        shell.setText("Consistency level");
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        MenuItem cascade = new MenuItem(bar, SWT.CASCADE);
        cascade.setText("Consistency");
        Menu menu = new Menu(shell, SWT.DROP_DOWN);
        cascade.setMenu(menu);
        // Fills the drop-down starting at index 0; the loop below prints each item and whether it
        // is checked.
        new InfluxConsistencyLevelContributor().fill(menu, 0);
        for (MenuItem item : menu.getItems()) {
            System.out.println("menu item " + item.getText() + (item.getSelection() ? " (checked)" : ""));
            // Each selection prints the level the context holds afterwards.
            item.addListener(SWT.Selection, e -> System.out.println("context level now " + context.getCurrentConsistencyLevel()));
        }
        // The last item is the one the auto-close path selects and fires before closing.
        MenuItem quorum = menu.getItems()[menu.getItemCount() - 1];
        runShell(shell, seconds, () -> {
            quorum.setSelection(true);
            quorum.notifyListeners(SWT.Selection, null);
            shell.close();
        });
    }

    /**
     * Opens the shell and runs the event loop until it is disposed. For a positive seconds value,
     * auto is scheduled after seconds * 1000 ms.
     */
    private static void runShell(Shell shell, int seconds, Runnable auto) {
        shell.pack();
        shell.open();
        if (seconds > 0) {
            shell.getDisplay().timerExec(seconds * 1000, auto);
        }
        while (!shell.isDisposed()) {
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }
    }

    /** The host's results viewer reads from a query container like this one. */
    private record QueryContainer(InfluxDataSource getDataSource, String getName) implements DBSDataContainer {
        @Override
        public String getDescription() {
            // The query text doubles as the description.
            return getName;
        }

        @Override
        public DBSObject getParentObject() {
            return getDataSource;
        }

        @Override
        public boolean isPersisted() {
            // The container stands for an ad-hoc query, not a stored object.
            return false;
        }
    }
}
