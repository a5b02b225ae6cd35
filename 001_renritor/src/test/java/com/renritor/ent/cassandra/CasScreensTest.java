/*
 * Checks against a running test Cassandra that the query trace panel fills in for a real query and
 * that SSL connections succeed or fail as configured. It also checks that the SSL settings page
 * saves exactly what it loads. The SWT tests need a display. The helpers build connections with
 * optional SSL properties, count result rows, and fake UI interfaces with dynamic proxies.
 */
package com.renritor.ent.cassandra;

import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.views.CasQueryTracePanel;
import com.renritor.ent.cassandra.views.CasSSLConfigurator;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCResultSetTrace;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetPresentation;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The trace panel and the SSL page (SWT: run under xvfb-run), and SSL connections to the test Cassandra. */
class CasScreensTest {

    static final VoidProgressMonitor monitor = new VoidProgressMonitor();
    /**
     * The folder holding the SSL certificate and store files. It can be overridden with the
     * cassandra.ssl.dir system property.
     */
    static final Path SSL_DIR = Path.of(System.getProperty("cassandra.ssl.dir", "../target/cassandra/ssl"));

    /**
     * Starts from the shared server test configuration. When SSL properties are given, they are
     * put into an enabled SSL handler before connecting.
     */
    static CasDataSource connect(Map<String, String> ssl) throws DBException {
        DBPConnectionConfiguration cfg = CasServerTest.config();
        if (ssl != null) {
            DBWHandlerConfiguration handler = new DBWHandlerConfiguration(CasConstants.HANDLER_SSL, true);
            handler.getProperties().putAll(ssl);
            cfg.updateHandler(handler);
        }
        return (CasDataSource) new DataSourceDescriptor("test", null, cfg).connect(monitor, new CasDataSourceProvider());
    }

    static String ssl(String file) {
        return SSL_DIR.resolve(file).toAbsolutePath().toString();
    }

    /**
     * Runs the CQL through the default context and counts the rows by iterating the whole result
     * set.
     */
    static int count(CasDataSource ds, String cql) throws Exception {
        try (DBCSession session = ds.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "count");
             DBCStatement statement = session.prepareStatement(DBCStatementType.SCRIPT, cql, false, false, false)) {
            statement.executeStatement();
            int rows = 0;
            try (DBCResultSet rs = statement.openResultSet()) {
                while (rs.nextRow()) {
                    rows++;
                }
            }
            return rows;
        }
    }

    /**
     * The proxy answers only the named method with the given result and returns null for every
     * other call. A method with a primitive return type would then fail, so only object-returning
     * methods may be used this way.
     */
    static <T> T proxy(Class<T> type, String method, Object result) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (p, m, args) -> m.getName().equals(method) ? result : null));
    }

    @Test
    void tracePanelShowsCoordinatorConsistencyAndEvents() throws Exception {
        // No SSL, so a plain connection to the test server.
        CasDataSource ds = connect(null);
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (DBCSession session = ds.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "trace");
             DBCStatement statement = session.prepareStatement(DBCStatementType.SCRIPT, "SELECT * FROM system.local", false, false, false)) {
            statement.executeStatement();
            ResultSetModel model = new ResultSetModel();
            try (DBCResultSet rs = statement.openResultSet()) {
                // The result set is cast to DBCResultSetTrace to pass its execution trace into the
                // model that the panel reads.
                model.setTrace(((DBCResultSetTrace) rs).getExecutionTrace());
            }
            CasQueryTracePanel panel = new CasQueryTracePanel();
            // The panel gets a fake presentation whose controller returns the model, so no real
            // result-set viewer is needed.
            TabFolder folder = (TabFolder) panel.createContents(
                proxy(IResultSetPresentation.class, "getController", proxy(IResultSetController.class, "getModel", model)), shell);
            panel.activatePanel();
            Table events = (Table) folder.getItem(0).getControl();
            // Trace events arrive asynchronously. The loop pumps SWT events for up to 30 seconds
            // and sleeps 20 ms whenever no event is pending.
            long end = System.currentTimeMillis() + 30000;
            while (events.getItemCount() == 0 && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            assertTrue(events.getItemCount() > 0, "no trace events");
            // The second tab's children are checked by position. The child at index 1 should name
            // the coordinator, which for the local test server is 127.0.0.1.
            Control[] info = ((Composite) folder.getItem(1).getControl()).getChildren();
            assertTrue(((Text) info[1]).getText().contains("127.0.0.1"), ((Text) info[1]).getText());
            // the driver reports an achieved consistency level only when its retry policy lowered the requested one
            assertEquals(CasQueryTracePanel.LABEL_NA, ((Text) info[5]).getText());
        } finally {
            // The shell is disposed and the connection shut down even when an assertion fails.
            shell.dispose();
            ds.shutdown(monitor);
        }
    }

    @Test
    void sslPageRoundTripsItsFourSettings() {
        Shell shell = new Shell(Display.getDefault());
        try {
            DBWHandlerConfiguration configuration = new DBWHandlerConfiguration(CasConstants.HANDLER_SSL, true);
            // All four SSL keys get distinct values, so a key that is dropped or mixed up would
            // break the map comparison.
            configuration.getProperties().putAll(Map.of(CasConstants.PROP_SSL_TRUSTSTORE, "/a/trust.jks",
                CasConstants.PROP_SSL_TRUSTSTORE_PASSWORD, "secret", CasConstants.PROP_SSL_CLIENT_CERT, "/a/client.crt",
                CasConstants.PROP_SSL_CLIENT_KEY, "/a/client.key"));
            CasSSLConfigurator page = new CasSSLConfigurator();
            page.createControl(shell);
            page.loadSettings(configuration);
            DBWHandlerConfiguration saved = new DBWHandlerConfiguration(CasConstants.HANDLER_SSL, true);
            page.saveSettings(saved);
            assertEquals(configuration.getProperties(), saved.getProperties());

            // Loading an empty configuration and saving again stores all four keys with empty
            // strings. They are not left out.
            page.loadSettings(new DBWHandlerConfiguration(CasConstants.HANDLER_SSL, true));
            page.saveSettings(saved);
            assertEquals(Map.of(CasConstants.PROP_SSL_TRUSTSTORE, "", CasConstants.PROP_SSL_TRUSTSTORE_PASSWORD, "",
                CasConstants.PROP_SSL_CLIENT_CERT, "", CasConstants.PROP_SSL_CLIENT_KEY, ""), saved.getProperties());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void sslConnectionWithTrustStoreAndClientCertificate() throws Exception {
        CasDataSource ds = connect(Map.of(CasConstants.PROP_SSL_TRUSTSTORE, ssl("truststore.jks"), CasConstants.PROP_SSL_TRUSTSTORE_PASSWORD, "cassandra",
            CasConstants.PROP_SSL_CLIENT_CERT, ssl("client.crt"), CasConstants.PROP_SSL_CLIENT_KEY, ssl("client.key")));
        try {
            // system.local holds exactly one row, so a count of 1 shows that the SSL session
            // works.
            assertEquals(1, count(ds, "SELECT release_version FROM system.local"));
        } finally {
            ds.shutdown(monitor);
        }
        // the server requires client certificates; a wrong trust store fails the handshake
        DBException noCert = assertThrows(DBException.class, () -> connect(Map.of(CasConstants.PROP_SSL_TRUSTSTORE, ssl("truststore.jks"),
            CasConstants.PROP_SSL_TRUSTSTORE_PASSWORD, "cassandra")));
        // The connection failure surfaces as a DBException because CasDataSource wraps driver
        // errors. The driver's message begins with the host summary checked here.
        assertTrue(noCert.getMessage().contains("All host(s) tried"), noCert.getMessage());
        DBException wrongTrust = assertThrows(DBException.class, () -> connect(Map.of(CasConstants.PROP_SSL_TRUSTSTORE, ssl("wrong-truststore.jks"),
            CasConstants.PROP_SSL_TRUSTSTORE_PASSWORD, "cassandra", CasConstants.PROP_SSL_CLIENT_CERT, ssl("client.crt"),
            CasConstants.PROP_SSL_CLIENT_KEY, ssl("client.key"))));
        assertTrue(wrongTrust.getMessage().contains("All host(s) tried"), wrongTrust.getMessage());
    }
}
