/*
 * Drives the Cassandra plugin outside the workbench in three modes chosen by the first argument.
 * The default mode connects, runs each statement that splitStatements cuts from a CQL file and
 * prints rows through the columns' value handlers. With enough arguments it also updates one row
 * by binding text through the same handlers and reads the table back through PrintingReceiver,
 * then prints the keyspace model. "trace" runs one query, hands its execution trace to a
 * ResultSetModel and shows the trace panel on proxies of the viewer interfaces; "ssl" shows the
 * SSL page on a stored handler configuration. Both screens share capture and waitClosed.
 */
package examples;

import com.renritor.ee.cassandra.model.CasAggregate;
import com.renritor.ent.cassandra.CasDataSourceProvider;
import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.model.CasKeyspace;
import com.renritor.ent.cassandra.model.CasTable;
import com.renritor.ent.cassandra.model.CasTableColumn;
import com.renritor.ent.cassandra.model.CasTableKey;
import com.renritor.ent.cassandra.model.CasUserType;

import com.renritor.ent.cassandra.CasConstants;
import com.renritor.ent.cassandra.views.CasQueryTracePanel;
import com.renritor.ent.cassandra.views.CasSSLConfigurator;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCResultSetTrace;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;

/**
 * Cassandra (001): runs a CQL file, changes a row as the data editor saves it, and prints the model.
 * Args: host port keyspace file.cql [table column=value key=value...]
 * Screens: "trace host port [screenshot.png]" shows the query trace panel of a traced query;
 * "ssl trustStore password clientCert clientKey [screenshot.png]" shows the SSL page on a stored configuration.
 * With a screenshot file the window is captured and closed (OK pressed); without, it waits for the user.
 */
public class CassandraExample {

    /**
     * In the default mode args[0] is the host name, so a host literally named "trace" or "ssl"
     * would select a screen instead.
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("trace")) {
            showTrace(args[1], args[2], args.length > 3 ? args[3] : null);
            return;
        }
        if (args[0].equals("ssl")) {
            showSslPage(args);
            return;
        }
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName(args[0]);
        cfg.setHostPort(args[1]);
        String keyspaceName = args[2];
        VoidProgressMonitor monitor = new VoidProgressMonitor();
        DataSourceDescriptor container = new DataSourceDescriptor("example", null, cfg);
        CasDataSource ds = (CasDataSource) container.connect(monitor, new CasDataSourceProvider());
        try (DBCSession session = ds.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "example")) {
            for (String cql : splitStatements(Files.readString(Path.of(args[3])))) {
                System.out.println("> " + cql);
                try (DBCStatement statement = session.prepareStatement(DBCStatementType.SCRIPT, cql, false, false, false)) {
                    // Only statements for which executeStatement returns true have a result set
                    // opened and printed; DDL and writes just print their text.
                    if (statement.executeStatement()) {
                        try (DBCResultSet rs = statement.openResultSet()) {
                            printRows(session, rs);
                        }
                    }
                } catch (DBCException e) {
                    // A failing statement is reported and the script goes on with the next one.
                    System.out.println("ERROR: " + e.getMessage());
                }
            }
            CasKeyspace keyspace = ds.getKeyspace(keyspaceName);
            // More than five arguments means a table name and a column=value pair follow the four
            // fixed ones; every key=value from args[6] on joins the WHERE clause.
            if (args.length > 5) {
                CasTable table = keyspace.getTable(monitor, args[4]);
                updateRow(session, table, args);
                System.out.println("Rows of " + table.getFullyQualifiedName() + ":");
                // The table is read back after the update, each row printed as name=value pairs by
                // PrintingReceiver.
                table.readData(null, session, new PrintingReceiver(), new DBDDataFilter(), 0, 0, 0, 0);
            }
            printModel(monitor, keyspace);
        } finally {
            // The finally block shuts the data source down even when the update, read or model
            // listing throws.
            ds.shutdown(monitor);
        }
    }

    static void showTrace(String host, String port, String screenshot) throws Exception {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName(host);
        cfg.setHostPort(port);
        VoidProgressMonitor monitor = new VoidProgressMonitor();
        CasDataSource ds = (CasDataSource) new DataSourceDescriptor("example", null, cfg).connect(monitor, new CasDataSourceProvider());
        ResultSetModel model = new ResultSetModel();
        try (DBCSession session = ds.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "trace");
             DBCStatement statement = session.prepareStatement(DBCStatementType.SCRIPT, "SELECT cluster_name, release_version FROM system.local", false, false, false)) {
            statement.executeStatement();
            try (DBCResultSet rs = statement.openResultSet()) {
                printRows(session, rs);
                // the results viewer hands the result set's trace to its model
                model.setTrace(((DBCResultSetTrace) rs).getExecutionTrace());
            }
        }
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setText("Query Trace");
        shell.setLayout(new FillLayout());
        CasQueryTracePanel panel = new CasQueryTracePanel();
        // Each proxy answers only its named method: the presentation's getController returns this
        // controller, whose getModel returns the traced model; every other call returns null.
        IResultSetController controller = proxy(IResultSetController.class, "getModel", model);
        TabFolder folder = (TabFolder) panel.createContents(proxy(IResultSetPresentation.class, "getController", controller), shell);
        shell.setSize(900, 420);
        shell.open();
        panel.activatePanel();
        // The events table is the control of the first tab; the loop below polls it.
        Table events = (Table) folder.getItem(0).getControl();
        long end = System.currentTimeMillis() + 30000;
        // Events are pumped until the table has rows or 30 seconds pass; when readAndDispatch
        // finds nothing to do, the thread sleeps 20 ms instead of spinning.
        while (events.getItemCount() == 0 && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        // The second tab's children are read by position, index 1 printed as the queried host and
        // index 5 as the consistency level.
        Control[] info = ((Composite) folder.getItem(1).getControl()).getChildren();
        System.out.println("Queried host: " + ((Text) info[1]).getText() + ", consistency level: " + ((Text) info[5]).getText());
        for (TableItem item : events.getItems()) {
            System.out.println("  " + item.getText(0) + " | " + item.getText(1) + " us | " + item.getText(2) + " | " + item.getText(3));
        }
        if (screenshot != null) {
            // One name yields two files, e.g. "shot.png" gives "shot-events.png" and, after
            // switching to the second tab, "shot-info.png".
            capture(shell, screenshot.replace(".png", "-events.png"));
            folder.setSelection(1);
            capture(shell, screenshot.replace(".png", "-info.png"));
            // Disposing here makes waitClosed return at once; without a screenshot the user closes
            // the window.
            shell.dispose();
        }
        waitClosed(shell);
        ds.shutdown(monitor);
    }

    static void showSslPage(String[] args) throws Exception {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        DBWHandlerConfiguration stored = new DBWHandlerConfiguration(CasConstants.HANDLER_SSL, true);
        stored.getProperties().put(CasConstants.PROP_SSL_TRUSTSTORE, args[1]);
        stored.getProperties().put(CasConstants.PROP_SSL_TRUSTSTORE_PASSWORD, args[2]);
        stored.getProperties().put(CasConstants.PROP_SSL_CLIENT_CERT, args[3]);
        stored.getProperties().put(CasConstants.PROP_SSL_CLIENT_KEY, args[4]);
        // The handler is stored in the connection configuration, so both getHandler calls below
        // return it.
        cfg.updateHandler(stored);
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setText("SSL");
        shell.setLayout(new GridLayout(1, false));
        CasSSLConfigurator page = new CasSSLConfigurator();
        page.createControl(shell);
        page.loadSettings(cfg.getHandler(CasConstants.HANDLER_SSL));
        Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.addListener(SWT.Selection, e -> {
            // Saving writes into the handler fetched from the configuration, so the printed
            // properties show the page's current values.
            DBWHandlerConfiguration handler = cfg.getHandler(CasConstants.HANDLER_SSL);
            page.saveSettings(handler);
            System.out.println("Stored handler properties: " + handler.getProperties());
            shell.dispose();
        });
        shell.setSize(640, 420);
        shell.open();
        // With a sixth argument the page is pumped once, captured, and OK is fired
        // programmatically, which saves, prints and disposes the shell.
        if (args.length > 5) {
            display.readAndDispatch();
            capture(shell, args[5]);
            ok.notifyListeners(SWT.Selection, new Event());
        }
        waitClosed(shell);
    }

    static void capture(Shell shell, String file) {
        Display display = shell.getDisplay();
        // Twenty rounds of event dispatch let pending layout and paint events run before the
        // shell's area is copied.
        for (int i = 0; i < 20; i++) {
            display.readAndDispatch();
        }
        shell.update();
        // The image matches the shell size and is filled from the shell's own GC; both are
        // disposed after the PNG is written.
        Image image = new Image(display, shell.getSize().x, shell.getSize().y);
        GC gc = new GC(shell);
        gc.copyArea(image, 0, 0);
        gc.dispose();
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] {image.getImageData()};
        loader.save(file, SWT.IMAGE_PNG);
        image.dispose();
        System.out.println("Screenshot: " + file);
    }

    static void waitClosed(Shell shell) {
        // Standard SWT loop: dispatch while events are queued, otherwise sleep until one arrives.
        while (!shell.isDisposed()) {
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }
    }

    static <T> T proxy(Class<T> type, String method, Object result) {
        // The handler compares only method names, so every overload of the named method returns
        // the result and all other methods return null, which breaks for methods returning
        // primitives.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (p, m, a) -> m.getName().equals(method) ? result : null));
    }

    /** The data editor's save: UPDATE with the values bound by the columns' value handlers. */
    static void updateRow(DBCSession session, CasTable table, String[] args) throws Exception {
        VoidProgressMonitor monitor = new VoidProgressMonitor();
        // The split limit of 2 keeps later '=' in the value: "note=a=b" gives column "note" and
        // value "a=b".
        String[] set = args[5].split("=", 2);
        List<String[]> keys = new ArrayList<>();
        StringJoiner where = new StringJoiner(" AND ");
        for (int i = 6; i < args.length; i++) {
            String[] key = args[i].split("=", 2);
            keys.add(key);
            where.add(key[0] + " = ?");
        }
        // With name=Ann id=1 this reads UPDATE, the table's qualified name, then SET name = ?
        // WHERE id = ?.
        String cql = "UPDATE " + table.getFullyQualifiedName() + " SET " + set[0] + " = ? WHERE " + where;
        System.out.println("> " + cql);
        try (DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, cql, false, false, false)) {
            // Indexes start at 0 and follow placeholder order: the SET value first, then each key
            // in argument order.
            int index = 0;
            bind(session, statement, table.getAttribute(monitor, set[0]), index++, set[1]);
            for (String[] key : keys) {
                bind(session, statement, table.getAttribute(monitor, key[0]), index++, key[1]);
            }
            statement.executeStatement();
        }
    }

    static void bind(DBCSession session, DBCStatement statement, CasTableColumn column, int index, String text) throws DBCException {
        // The handler is looked up per column, so the text "42" is converted to that column's type
        // by getValueFromObject before it is bound.
        DBDValueHandler handler = DBUtils.findValueHandler(session.getDataSource(), column);
        handler.bindValueObject(session, statement, column, index, handler.getValueFromObject(session, column, text, false));
    }

    static void printRows(DBCSession session, DBCResultSet rs) throws DBCException {
        // The attribute list gives both the header and the column indexes used for fetching each
        // row.
        List<? extends DBCAttributeMetaData> attrs = rs.getMeta().getAttributes();
        StringJoiner header = new StringJoiner(" | ");
        attrs.forEach(a -> header.add(a.getName()));
        System.out.println("  " + header);
        while (rs.nextRow()) {
            StringJoiner row = new StringJoiner(" | ");
            for (int i = 0; i < attrs.size(); i++) {
                row.add(display(session, rs, attrs.get(i), i));
            }
            System.out.println("  " + row);
        }
    }

    static String display(DBCSession session, DBCResultSet rs, DBSTypedObject attr, int index) throws DBCException {
        // Fetching and formatting go through the same handler, so values print in the UI display
        // format.
        DBDValueHandler handler = DBUtils.findValueHandler(session.getDataSource(), attr);
        return handler.getValueDisplayString(attr, handler.fetchValueObject(session, rs, attr, index), DBDDisplayFormat.UI);
    }

    static void printModel(VoidProgressMonitor monitor, CasKeyspace keyspace) throws Exception {
        List<String> names = new ArrayList<>();
        // All keyspaces of the data source are listed by name before the given one is detailed.
        keyspace.getDataSource().getKeyspaces().forEach(k -> names.add(k.getName()));
        System.out.println("Keyspaces: " + names);
        System.out.println("Keyspace " + keyspace.getName() + ":");
        for (CasTable table : keyspace.getTables(monitor)) {
            System.out.println("  table " + table.getName());
            for (CasTableColumn column : table.getAttributes(monitor)) {
                System.out.println("    " + column.getName() + " " + column.getTypeName());
            }
            for (CasTableKey key : table.getConstraints(monitor)) {
                StringJoiner cols = new StringJoiner(", ");
                key.getAttributeReferences(monitor).forEach(c -> cols.add(c.getName()));
                System.out.println("    " + key.getName() + " (" + cols + ")");
            }
        }
        for (CasUserType type : keyspace.getUserTypes(monitor)) {
            // Each line of a user type's definition is indented four spaces under its name.
            System.out.println("  type " + type.getName() + ":\n    " + type.getObjectDefinitionText(monitor, null).trim().replace("\n", "\n    "));
        }
        for (CasAggregate aggregate : keyspace.getAggregates(monitor)) {
            System.out.println("  aggregate " + aggregate.getSignature() + " state " + aggregate.getStateType() + " returns " + aggregate.getReturnType());
        }
    }

    /** Statements end with ';' outside quotes and $$ blocks. */
    static List<String> splitStatements(String script) {
        List<String> result = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quote = false, dollar = false;
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            if (c == '\'' && !dollar) {
                // A quote toggles only outside $$ blocks; a doubled '' toggles twice, so an
                // escaped quote leaves the state unchanged.
                quote = !quote;
            } else if (c == '$' && !quote && i + 1 < script.length() && script.charAt(i + 1) == '$') {
                // Both '$' characters are consumed together: the first is appended here, the
                // second by the append below after the index skips ahead.
                dollar = !dollar;
                cur.append(c);
                c = script.charAt(++i);
            } else if (c == ';' && !quote && !dollar) {
                if (!cur.toString().isBlank()) {
                    // Inside a statement, runs of whitespace, including those in quoted literals,
                    // collapse to single spaces.
                    result.add(cur.toString().trim().replaceAll("\\s+", " "));
                }
                cur.setLength(0);
                continue;
            }
            cur.append(c);
        }
        // Text after the last ';' becomes a final statement unless it is blank.
        if (!cur.toString().isBlank()) {
            result.add(cur.toString().trim());
        }
        return result;
    }

    /**
     * Prints rows handed to it by readData; fetchStart must come before fetchRow, because it
     * caches the attribute list that fetchRow indexes by position.
     */
    static class PrintingReceiver implements DBDDataReceiver {
        private List<? extends DBCAttributeMetaData> attrs;

        @Override
        public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
            attrs = resultSet.getMeta().getAttributes();
        }

        @Override
        public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
            StringJoiner row = new StringJoiner(" | ");
            for (int i = 0; i < attrs.size(); i++) {
                row.add(attrs.get(i).getName() + "=" + display(session, resultSet, attrs.get(i), i));
            }
            System.out.println("  " + row);
        }

        @Override
        public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
        }

        @Override
        public void close() {
        }
    }
}
