/*
 * UI-level tests of the Mongo plug-in. One display, one hidden parent shell, one in-memory server
 * and one connected data source are shared by the whole class. The collection and database
 * managers are driven through their name dialogs, which typeIntoNextDialog answers. The tests also
 * check the document value manager's editors, the connection page's loading and saving of
 * settings, and the commands the operation manager sends. Tests build their own command contexts.
 */
package com.renritor.ent.mongodb;

import static org.junit.jupiter.api.Assertions.*;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.renritor.ent.mongodb.data.managers.MongoDocumentValueManager;
import com.renritor.ent.mongodb.edit.MongoCollectionManager;
import com.renritor.ent.mongodb.edit.MongoDatabaseManager;
import com.renritor.ent.mongodb.model.MGCollection;
import com.renritor.ent.mongodb.model.MGDatabase;
import com.renritor.ent.mongodb.model.MGOperation;
import com.renritor.ent.mongodb.model.MGOperationManager;
import com.renritor.ent.mongodb.model.MongoDataSource;
import com.renritor.ent.mongodb.views.MongoConnectionPage;

import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.impl.edit.SimpleCommandContext;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.ui.IDataSourceConnectionEditorSite;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;
import org.jkiss.dbeaver.ui.data.editors.ComplexValueInlineEditor;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.dbeaver.ui.dialogs.data.DefaultValueViewDialog;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs that go through SWT: run under xvfb-run. */
class MongoUiTest {
    static MongoTestServer server;
    static MongoDataSource ds;
    static Display display;
    static Shell shell;
    static final VoidProgressMonitor monitor = new VoidProgressMonitor();

    @BeforeAll
    static void start() throws DBException {
        display = Display.getDefault();
        shell = new Shell(display);
        server = new MongoTestServer();
        ds = server.connect();
    }

    @AfterAll
    static void stop() {
        // The data source is shut down before the server it talks to, and the shell is disposed
        // last.
        ds.shutdown(monitor);
        server.close();
        shell.dispose();
    }

    /** Answers the next name dialog as a user would: types the name and presses OK. */
    static void typeIntoNextDialog(String name) {
        // asyncExec only queues the runnable; it runs when the UI thread next dispatches events,
        // which happens inside the dialog's own loop. Callers must therefore queue it before the
        // call that opens the dialog.
        display.asyncExec(() -> {
            for (Shell dialog : display.getShells()) {
                // Every shell except the test's parent shell is taken to be the dialog.
                if (dialog != shell) {
                    findText(dialog).setText(name);
                    // Assumes the dialog's first child holds the button bar as its second child.
                    // The button whose data is the OK ID gets a Selection event, as a click would
                    // send.
                    for (Control c : ((Composite) ((Composite) dialog.getChildren()[0]).getChildren()[1]).getChildren()) {
                        if (c instanceof Button && Integer.valueOf(IDialogConstants.OK_ID).equals(c.getData())) {
                            c.notifyListeners(SWT.Selection, null);
                        }
                    }
                }
            }
        });
    }

    static Text findText(Composite parent) {
        for (Control c : parent.getChildren()) {
            // Searches depth-first: a Text child is returned at once, and a Composite is searched
            // before its later siblings. Null means there is no Text anywhere below.
            Text found = c instanceof Text ? (Text) c : c instanceof Composite ? findText((Composite) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void collectionIsCreatedAndDroppedThroughManager() throws DBException {
        MGDatabase shop = ds.getDatabase("shop");
        // Filling the cache first matters. With the cache full, getChild below does not reload, so
        // assertSame holds only if getChild returns the very object the manager created.
        shop.getCollections(monitor);
        MongoCollectionManager manager = new MongoCollectionManager();
        DBECommandContext context = new SimpleCommandContext(ds.getExecutionContext());
        typeIntoNextDialog("invoices");
        MGCollection created = manager.createNewObject(monitor, context, shop, null, Collections.emptyMap());
        assertEquals("invoices", created.getName());
        context.saveChanges(monitor, Collections.emptyMap());
        // The check goes to the server through the driver, not only to the model cache.
        assertTrue(shop.getDB().getCollectionNames().contains("invoices"));
        assertSame(created, shop.getChild(monitor, "invoices"));

        manager.deleteObject(context, created, Collections.emptyMap());
        context.saveChanges(monitor, Collections.emptyMap());
        assertFalse(shop.getDB().getCollectionNames().contains("invoices"));
        // After the drop is saved, the name is no longer found in the database's collection cache.
        assertNull(shop.getChild(monitor, "invoices"));
    }

    @Test
    void databaseIsCreatedDroppedAndDuplicateRefused() throws DBException {
        MongoDatabaseManager manager = new MongoDatabaseManager();
        DBECommandContext context = new SimpleCommandContext(ds.getExecutionContext());
        typeIntoNextDialog("archive");
        MGDatabase created = manager.createNewObject(monitor, context, ds, null, Collections.emptyMap());
        context.saveChanges(monitor, Collections.emptyMap());
        assertTrue(ds.getExecutionContext().getClient().getDatabaseNames().contains("archive"));
        assertSame(created, ds.getDatabase("archive"));

        // A second create with the same name in the same context must be refused when saved, with
        // exactly this message.
        typeIntoNextDialog("archive");
        manager.createNewObject(monitor, context, ds, null, Collections.emptyMap());
        DBException error = assertThrows(DBException.class, () -> context.saveChanges(monitor, Collections.emptyMap()));
        assertEquals("Database 'archive' already exists", error.getMessage());

        // A fresh context, so this save carries only the drop.
        DBECommandContext dropContext = new SimpleCommandContext(ds.getExecutionContext());
        manager.deleteObject(dropContext, created, Collections.emptyMap());
        dropContext.saveChanges(monitor, Collections.emptyMap());
        assertFalse(ds.getExecutionContext().getClient().getDatabaseNames().contains("archive"));
        assertNull(ds.getDatabase("archive"));
    }

    @Test
    void documentValueEditorShowsFieldsAndValues() throws DBException {
        // The lamp document that MongoTestServer inserted into orders.
        DBObject document = ds.getDatabase("shop").getDB().getCollection("orders").findOne(new BasicDBObject("item", "lamp"));
        Composite placeholder = new Composite(shell, SWT.NONE);
        MongoDocumentValueManager manager = new MongoDocumentValueManager();
        // The PANEL edit type must give the inline tree editor, while EDITOR below gives a dialog.
        IValueEditor editor = manager.createEditor(controller(IValueController.EditType.PANEL, document, placeholder));
        assertInstanceOf(ComplexValueInlineEditor.class, editor);
        editor.createControl();
        editor.primeEditorValue(document);
        // The tree's first item is the document, and its children are its fields, with column 0
        // holding the field name and column 1 the value.
        TreeItem root = ((Tree) editor.getControl()).getItem(0);
        // Item sits at index 1, after the one field the stored document has ahead of it; qty
        // follows at 2 and tags at 3.
        assertEquals("item", root.getItem(1).getText(0));
        assertEquals("lamp", root.getItem(1).getText(1));
        assertEquals("2", root.getItem(2).getText(1));
        // The tags list shows as child rows, and its second element is "light".
        assertEquals("light", root.getItem(3).getItem(1).getText(1));
        assertInstanceOf(DefaultValueViewDialog.class, manager.createEditor(controller(IValueController.EditType.EDITOR, document, placeholder)));
        // Disposing the placeholder removes the editor's controls from the shared shell.
        placeholder.dispose();
    }

    /**
     * A minimal controller that reports a fixed edit type, value name, value and placeholder.
     */
    static IValueController controller(IValueController.EditType type, Object value, Composite placeholder) {
        return new IValueController() {
            public EditType getEditType() {
                return type;
            }

            public String getValueName() {
                return "document";
            }

            public Object getValue() {
                return value;
            }

            public Composite getEditPlaceholder() {
                return placeholder;
            }
        };
    }

    @Test
    void connectionPageRoundTripsSettingsAndOptionsReachClient() throws DBException {
        DBPConnectionConfiguration stored = server.configuration();
        stored.setProviderProperty("seed0", MongoUtils.saveSeedInfo("db2.local", "27019"));
        // The empty replicaSet value is stored too, so the round trip must write it back rather
        // than drop it.
        stored.setProviderProperty("replicaSet", "");
        stored.setProviderProperty("@dbeaver-mongo-cred-mechanism@", "PLAIN");
        stored.setProviderProperty("@dbeaver-auth@0", MongoUtils.saveAuthInfo("ada", "admin", "secret"));
        stored.setProperty("connectTimeout", "2500");
        DBPDataSourceContainer container = MongoTestServer.container(stored);
        MongoConnectionPage page = new MongoConnectionPage();
        // The site supplies the test driver and the stored container, so loading reads the
        // configuration above; updateButtons does nothing.
        IDataSourceConnectionEditorSite site = new IDataSourceConnectionEditorSite() {
            public DBPDriver getDriver() {
                return MongoTestServer.DRIVER;
            }

            public DBPDataSourceContainer getActiveDataSource() {
                return container;
            }

            public void updateButtons() {
            }
        };
        page.setSite(site);
        Composite area = new Composite(shell, SWT.NONE);
        page.createControl(area);
        page.loadSettings();
        // The first sub-page gets the same site and is created and loaded the same way; both pages
        // are saved below.
        ConnectionPageAbstract driverPage = (ConnectionPageAbstract) page.getSubPages()[0];
        driverPage.setSite(site);
        driverPage.createControl(area);
        driverPage.loadSettings();
        assertTrue(page.isComplete());

        DBPConnectionConfiguration saved = new DBPConnectionConfiguration();
        // The stale seed7 entry must be gone after saving, because the comparison below requires
        // the provider properties to equal the stored ones exactly.
        saved.setProviderProperty("seed7", "stale:1");
        DBPDataSourceContainer target = MongoTestServer.container(saved);
        page.saveSettings(target);
        driverPage.saveSettings(target);
        assertEquals(stored.getHostName(), saved.getHostName());
        assertEquals(stored.getHostPort(), saved.getHostPort());
        assertEquals(stored.getDatabaseName(), saved.getDatabaseName());
        assertEquals(stored.getProviderProperties(), saved.getProviderProperties());
        assertEquals(stored.getProperties(), saved.getProperties());
        area.dispose();

        // Before connecting, the extra seed is removed and the mechanism is set to NONE, so the
        // opened client's only address is the in-memory server.
        saved.getProviderProperties().remove("seed0");
        saved.setProviderProperty("@dbeaver-mongo-cred-mechanism@", "NONE");
        MongoDataSource opened = (MongoDataSource) ((org.jkiss.dbeaver.registry.DataSourceDescriptor) target).connect(monitor, new MongoDataSourceProvider());
        try {
            // The connectTimeout of 2500 that the page saved must reach the client options.
            assertEquals(2500, opened.getExecutionContext().getClient().getMongoClientOptions().getConnectTimeout());
        } finally {
            opened.shutdown(monitor);
        }
    }

    @Test
    void operationManagerSendsServerCommands() {
        MGOperationManager manager = new MGOperationManager(ds);
        // The in-memory server answers neither currentOp nor killOp: the commands reach it and its error comes back
        DBException list = assertThrows(DBException.class, () -> manager.getSessions(null, Map.of()));
        assertTrue(list.getMessage().startsWith("Mongo command currentOp failed"), list.getMessage());
        // Built by hand with opid 42, since currentOp cannot supply real operations here; killOp
        // is sent with that id as its op value.
        MGOperation operation = new MGOperation(new BasicDBObject("opid", 42).append("op", "query"));
        DBException kill = assertThrows(DBException.class, () -> manager.alterSession(null, operation, Map.of("kill", true)));
        assertTrue(kill.getMessage().startsWith("Mongo command killOp failed"), kill.getMessage());
    }
}
