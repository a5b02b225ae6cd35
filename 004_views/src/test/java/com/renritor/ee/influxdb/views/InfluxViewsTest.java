/*
 * Tests the connection page and the consistency-level menu with real SWT widgets on a shell that
 * is disposed after each test. showPage gives the page a site that reports the given container and
 * the shared driver, then builds the controls and loads settings. find walks the widget tree
 * depth-first to reach those controls. The menu test connects to a live server and stubs the
 * workbench window, page and editor with proxies so the contributor reaches the default execution
 * context.
 */
package com.renritor.ee.influxdb.views;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ee.influxdb.InfluxDataSourceProvider;
import com.renritor.ee.influxdb.exec.InfluxExecutionContext;
import com.renritor.ee.influxdb.model.InfluxDataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.influxdb.InfluxDB;
import org.jkiss.dbeaver.model.DBPContextProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.IDataSourceConnectionEditorSite;
import org.jkiss.dbeaver.ui.UIUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The connection page and the consistency menu in real SWT widgets (run under xvfb-run). */
class InfluxViewsTest {
    static final DBPDriver driver = new DriverDescriptor("influxdb", "InfluxDB", "8086");
    /**
     * JUnit creates a new instance for each test, so each test gets its own shell, released in
     * dispose.
     */
    final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    InfluxConnectionPage showPage(DataSourceDescriptor container) {
        InfluxConnectionPage page = new InfluxConnectionPage();
        // The site supplies the container whose configuration loadSettings reads, plus the driver.
        // updateButtons does nothing because no wizard reacts here.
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
            }
        });
        // createControl has to run first, because loadSettings fills the widgets it creates.
        page.createControl(shell);
        page.loadSettings();
        return page;
    }

    /**
     * Collects matches depth-first in pre-order, so the list follows the layout's child order. The
     * tests rely on that order: text 0 is host, 1 is port and 3 is user name.
     */
    static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                find((Composite) child, type, found);
            }
        }
        return found;
    }

    @Test
    void connectionPageRoundTrip() {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName("influx.local");
        cfg.setHostPort("9999");
        cfg.setDatabaseName("metrics");
        cfg.setUserName("bob");
        cfg.setUserPassword("secret");
        cfg.setProviderProperty("@dbeaver-influxdb.use.ssl", "true");
        cfg.setProviderProperty("@dbeaver-default.consistency.level@", "QUORUM");
        InfluxConnectionPage page = showPage(new DataSourceDescriptor("c", driver, cfg));
        assertTrue(page.isComplete());

        DataSourceDescriptor saved = new DataSourceDescriptor("saved", driver, new DBPConnectionConfiguration());
        // Saving into a separate, empty descriptor shows that every value came back from the
        // widgets.
        page.saveSettings(saved);
        DBPConnectionConfiguration out = saved.getConnectionConfiguration();
        assertEquals(List.of("influx.local", "9999", "metrics", "bob", "secret", "true", "QUORUM"), List.of(out.getHostName(), out.getHostPort(),
            out.getDatabaseName(), out.getUserName(), out.getUserPassword(), out.getProviderProperty("@dbeaver-influxdb.use.ssl"),
            out.getProviderProperty("@dbeaver-default.consistency.level@")));
        // The saved SSL flag switches the URL scheme to https, and the port from the page is kept.
        assertEquals("https://influx.local:9999/", new InfluxDataSourceProvider().getConnectionURL(driver, out));
    }

    @Test
    void connectionPageDefaultsAndEdits() {
        DataSourceDescriptor container = new DataSourceDescriptor("c", driver, new DBPConnectionConfiguration());
        InfluxConnectionPage page = showPage(container);
        List<Text> texts = find(shell, Text.class, new ArrayList<>());
        // An empty configuration shows the defaults localhost, 8086 and user.
        assertEquals("localhost", texts.get(0).getText());
        assertEquals("8086", texts.get(1).getText());
        assertEquals("user", texts.get(3).getText());
        texts.get(3).setText("");
        // Clearing the user name alone makes the page incomplete.
        assertFalse(page.isComplete(), "user name is required");

        // The surrounding spaces are trimmed on save, giving db.host.
        texts.get(0).setText(" db.host ");
        texts.get(3).setText("alice");
        assertTrue(page.isComplete());
        Button ssl = find(shell, Button.class, new ArrayList<>()).stream().filter(b -> "Use SSL".equals(b.getText())).findFirst().orElseThrow();
        assertFalse(ssl.getSelection());
        Combo level = find(shell, Combo.class, new ArrayList<>()).get(0);
        // The combo starts at ONE and lists every InfluxDB.ConsistencyLevel in enum order.
        assertEquals("ONE", level.getText());
        assertEquals(List.of(InfluxDB.ConsistencyLevel.values()).stream().map(Enum::name).toList(), List.of(level.getItems()));
        level.setText("ANY");
        page.saveSettings(container);
        DBPConnectionConfiguration out = container.getConnectionConfiguration();
        assertEquals("db.host", out.getHostName());
        assertEquals("alice", out.getUserName());
        // An unchecked SSL box is saved as the string false rather than left unset.
        assertEquals("false", out.getProviderProperty("@dbeaver-influxdb.use.ssl"));
        assertEquals("ANY", out.getProviderProperty("@dbeaver-default.consistency.level@"));
    }

    @Test
    void consistencyMenuSetsLevelOnContext() throws Exception {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName("127.0.0.1");
        cfg.setHostPort(System.getProperty("influx.port", System.getenv().getOrDefault("INFLUX_PORT", "8086")));
        cfg.setUserName("admin");
        DataSourceDescriptor container = new DataSourceDescriptor("c", driver, cfg);
        InfluxDataSource dataSource = (InfluxDataSource) container.connect(new VoidProgressMonitor(), new InfluxDataSourceProvider());
        try {
            InfluxExecutionContext context = dataSource.getDefaultContext(false);
            // The editor proxy implements both IEditorPart and DBPContextProvider and returns the
            // live context from getExecutionContext; every other method returns null.
            Object editor = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IEditorPart.class, DBPContextProvider.class},
                (proxy, method, args) -> method.getName().equals("getExecutionContext") ? context : null);
            Object page = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IWorkbenchPage.class},
                (proxy, method, args) -> method.getName().equals("getActiveEditor") ? editor : null);
            // The contributor finds the context through the active window, then its active page,
            // then that page's active editor, so all three are proxied. The finally block clears
            // the window again.
            UIUtils.setActiveWorkbenchWindow((IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IWorkbenchWindow.class}, (proxy, method, args) -> method.getName().equals("getActivePage") ? page : null));

            Menu menu = new Menu(shell, SWT.POP_UP);
            // Each level becomes one menu item, and the star marks the checked one. ONE is checked
            // because this configuration sets no level.
            new InfluxConsistencyLevelContributor().fill(menu, 0);
            List<String> items = new ArrayList<>();
            for (MenuItem item : menu.getItems()) {
                items.add(item.getText() + (item.getSelection() ? "*" : ""));
            }
            assertEquals(List.of("ALL", "ANY", "ONE*", "QUORUM"), items);
            MenuItem quorum = menu.getItem(3);
            // notifyListeners does not change the check state, so the item is checked first, as a
            // click would do, before its handler runs.
            quorum.setSelection(true);
            quorum.notifyListeners(SWT.Selection, null);
            assertEquals(InfluxDB.ConsistencyLevel.QUORUM, context.getCurrentConsistencyLevel());
        } finally {
            UIUtils.setActiveWorkbenchWindow(null);
            // Disconnecting in finally releases the live connection even if an assertion fails.
            container.disconnect(new VoidProgressMonitor());
        }
    }
}
