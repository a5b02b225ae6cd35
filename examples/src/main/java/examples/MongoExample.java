/*
 * Drives the MongoDB data source outside the host workbench. main builds a connection
 * configuration either from the command line or from an in-JVM mongo-java-server seeded with a
 * shop database, and connects through a DataSourceDescriptor. It then runs three stages in order
 * on that one data source. printDatabases lists databases and collections, editObjects creates and
 * drops objects through the object managers and a command context, and showScreens opens the
 * connection page, a document panel and the operations editor and saves each as a PNG. The static
 * monitor, DRIVER, display and shots fields are shared by all stages, and display must be set
 * before editObjects because its name dialogs are answered by queued UI runnables.
 */
package examples;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.renritor.ent.mongodb.MongoDataSourceProvider;
import com.renritor.ent.mongodb.MongoUtils;
import com.renritor.ent.mongodb.data.managers.MongoDocumentValueManager;
import com.renritor.ent.mongodb.edit.MongoCollectionManager;
import com.renritor.ent.mongodb.edit.MongoDatabaseManager;
import com.renritor.ent.mongodb.model.MGCollection;
import com.renritor.ent.mongodb.model.MGDatabase;
import com.renritor.ent.mongodb.model.MongoDataSource;
import com.renritor.ent.mongodb.views.MongoConnectionPage;
import com.renritor.ent.mongodb.views.MongoOperationEditor;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPersistableElement;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SimpleCommandContext;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.IDataSourceConnectionEditorSite;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.dbeaver.ui.editors.IDatabaseEditorInput;

/**
 * 005 MongoDB: opens a MongoDataSource as the host would and runs its jobs.
 * <p>
 * Usage: MongoExample [host:port[,host:port...] [database [mechanism user authDb password]]] [--shots DIR]
 * <br>Without an address it starts mongo-java-server (memory backend) in this JVM on a free loopback port
 * and inserts sample documents. Screens (connection page, document, operations) are saved as PNG to DIR
 * (default target/).
 */
public class MongoExample {
    /**
     * One no-op progress monitor, passed to every connect, load, save and shutdown call in this
     * class.
     */
    static final VoidProgressMonitor monitor = new VoidProgressMonitor();
    /**
     * Driver descriptor shared by the connection container, the saved target and the connection
     * page's site; the subclass only adds a default port.
     */
    static final DriverDescriptor DRIVER = new DriverDescriptor("mongodb", "MongoDB") {
        @Override
        public String getDefaultPort() {
            return "27017";
        }
    };
    /**
     * Assigned in main before any stage runs; answerNameDialog, screenshot and the shells in
     * showScreens all use it.
     */
    static Display display;
    /**
     * Folder for the PNG files, relative to the working directory unless --shots names another.
     */
    static String shots = "target";

    public static void main(String[] args) throws Exception {
        List<String> argList = new java.util.ArrayList<>(List.of(args));
        // --shots and its value are taken out of the list so that only positional arguments remain
        // for the indexes used below.
        int shotsPos = argList.indexOf("--shots");
        if (shotsPos >= 0) {
            // The value is removed before the flag, because removing the flag first would shift
            // the value down to shotsPos; --shots must be followed by a value, or remove throws
            // IndexOutOfBoundsException.
            shots = argList.remove(shotsPos + 1);
            argList.remove(shotsPos);
        }
        MongoServer server = null;
        String seeds;
        // With no positional arguments left, a local in-memory server replaces a real deployment,
        // so the run needs no external server.
        if (argList.isEmpty()) {
            server = new MongoServer(new MemoryBackend());
            // Port 0 lets the OS pick a free port, which is then read back from getLocalAddress.
            server.bind("127.0.0.1", 0);
            seeds = "127.0.0.1:" + server.getLocalAddress().getPort();
            // The sample documents go into the shop database, which is also the default database
            // name below; this client is closed before the data source connects.
            try (MongoClient client = new MongoClient(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()))) {
                client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "lamp").append("qty", 2)
                    .append("price", 19.5).append("tags", List.of("home", "light")).append("ship", new Document("city", "Bern").append("zip", "3011")));
                client.getDatabase("shop").getCollection("customers").insertOne(new Document("name", "Ada"));
            }
            System.out.println("Started mongo-java-server (memory backend) on " + seeds);
        } else {
            seeds = argList.get(0);
        }
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        // Seeds are comma-separated: the first gives host and port, and the rest are stored as
        // seed0, seed1 and so on, so "a:1,b:2,c:3" yields host a, port 1, seed0 b:2 and seed1 c:3.
        String[] seedList = seeds.split(",");
        String[] first = MongoUtils.extractSeedInfo(seedList[0]);
        cfg.setHostName(first[0]);
        cfg.setHostPort(first[1]);
        for (int i = 1; i < seedList.length; i++) {
            cfg.setProviderProperty("seed" + (i - 1), seedList[i]);
        }
        // The second positional argument names the database; otherwise shop is used, matching the
        // sample data.
        cfg.setDatabaseName(argList.size() > 1 ? argList.get(1) : "shop");
        // Credentials are set only when all six positional arguments are present (address,
        // database, mechanism, user, authDb, password); with three to five arguments the extra
        // ones are ignored.
        if (argList.size() > 5) {
            cfg.setProviderProperty("@dbeaver-mongo-cred-mechanism@", argList.get(2));
            cfg.setProviderProperty("@dbeaver-auth@0", MongoUtils.saveAuthInfo(argList.get(3), argList.get(4), argList.get(5)));
        }
        // Must be assigned before editObjects, since answerNameDialog posts its runnables to this
        // display.
        display = Display.getDefault();
        DataSourceDescriptor container = new DataSourceDescriptor("Mongo example", DRIVER, cfg);
        // Connecting through the descriptor with the provider yields the data source the host
        // would create; the cast relies on this provider.
        MongoDataSource ds = (MongoDataSource) container.connect(monitor, new MongoDataSourceProvider());
        try {
            System.out.println("Server: " + ds.getInfo().getDatabaseProductName() + " " + ds.getInfo().getDatabaseProductVersion()
                + " (driver " + ds.getInfo().getDriverName() + ")");
            printDatabases(ds);
            editObjects(ds);
            showScreens(ds, container);
        } finally {
            // The data source shuts down before the in-JVM server stops, so its connections close
            // against a live server; server is non-null only when it was started above.
            ds.shutdown(monitor);
            if (server != null) {
                server.shutdownNow();
            }
        }
    }

    /**
     * The default database is marked by identity comparison with getDefaultObject, and each
     * collection prints its document count and the name and type of its document attribute.
     */
    static void printDatabases(MongoDataSource ds) throws DBException {
        for (MGDatabase database : ds.getDatabases()) {
            System.out.println("Database " + database.getName() + (database == ds.getDefaultObject() ? " (default)" : ""));
            for (MGCollection collection : database.getCollections(monitor)) {
                System.out.println("  Collection " + collection.getName() + ": " + collection.getDocumentCount() + " document(s), attribute "
                    + collection.getDocumentAttribute().getName() + " " + collection.getDocumentAttribute().getTypeName());
            }
        }
    }

    /** Create and drop a collection and a database as the host's object editor does; the name dialog is answered here. */
    static void editObjects(MongoDataSource ds) throws DBException {
        // A collection is made in the default database and then a database in the data source;
        // each create or delete is followed by saveChanges before the listing that prints its
        // effect.
        MGDatabase database = ds.getDefaultObject();
        MongoCollectionManager collectionManager = new MongoCollectionManager();
        DBECommandContext context = new SimpleCommandContext(ds.getExecutionContext());
        // Queued before createNewObject so that it is already waiting when the name dialog asks
        // for a name.
        answerNameDialog("example_collection");
        MGCollection collection = collectionManager.createNewObject(monitor, context, database, null, Collections.emptyMap());
        context.saveChanges(monitor, Collections.emptyMap());
        System.out.println("Created collection; " + database.getName() + " has " + database.getCollections(monitor));
        collectionManager.deleteObject(context, collection, Collections.emptyMap());
        context.saveChanges(monitor, Collections.emptyMap());
        System.out.println("Dropped collection; " + database.getName() + " has " + database.getCollections(monitor));

        MongoDatabaseManager databaseManager = new MongoDatabaseManager();
        answerNameDialog("example_db");
        MGDatabase created = databaseManager.createNewObject(monitor, context, ds, null, Collections.emptyMap());
        context.saveChanges(monitor, Collections.emptyMap());
        System.out.println("Created database; databases: " + ds.getDatabases());
        // A second context holds a duplicate create of example_db while the first one still
        // exists; its save failure is caught and printed, so a refusal does not end the run.
        DBECommandContext again = new SimpleCommandContext(ds.getExecutionContext());
        answerNameDialog("example_db");
        databaseManager.createNewObject(monitor, again, ds, null, Collections.emptyMap());
        try {
            again.saveChanges(monitor, Collections.emptyMap());
        } catch (DBException e) {
            System.out.println("Create again refused: " + e.getMessage());
        }
        // The database made through the first context is dropped through that same context.
        databaseManager.deleteObject(context, created, Collections.emptyMap());
        context.saveChanges(monitor, Collections.emptyMap());
        System.out.println("Dropped database; databases: " + ds.getDatabases());
    }

    /**
     * asyncExec runs the runnable only when the UI thread next dispatches events, such as inside
     * the loop of a dialog opened by the following call. It treats the display's last shell as
     * that dialog, fills its first Text and presses OK.
     */
    static void answerNameDialog(String name) {
        display.asyncExec(() -> {
            Shell dialog = display.getShells()[display.getShells().length - 1];
            findText(dialog).setText(name);
            press(dialog, IDialogConstants.OK_ID);
        });
    }

    /**
     * Opens three screens one after another on the display, captures each with screenshot and
     * prints what each one produced; each shell is closed or disposed before the next screen
     * opens.
     */
    static void showScreens(MongoDataSource ds, DataSourceDescriptor container) throws Exception {
        // Connection page, as the connection dialog hosts it: main page and its sub-pages; OK saves
        DBPConnectionConfiguration savedCfg = new DBPConnectionConfiguration();
        // A separate, empty target, so that pressing OK shows what the pages write without
        // changing the live container.
        DataSourceDescriptor saved = new DataSourceDescriptor("Saved", DRIVER, savedCfg);
        // Set on the live container before the dialog opens, so the pages load it along with the
        // other connection options.
        container.getConnectionConfiguration().setProperty("connectTimeout", "5000");
        ConnectionDialog dialog = new ConnectionDialog(container);
        // A non-blocking open returns at once, so this code can take the screenshot and press OK
        // itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        screenshot(dialog.getShell(), "mongo-connection-page.png");
        // Switched only after the pages have loaded from container, so OK saves into saved.
        dialog.target = saved;
        press(dialog.getShell(), IDialogConstants.OK_ID);
        System.out.println("Connection page saved: host " + savedCfg.getHostName() + ":" + savedCfg.getHostPort() + ", database "
            + savedCfg.getDatabaseName() + ", provider properties " + savedCfg.getProviderProperties() + ", options " + savedCfg.getProperties());

        // A document in the document value panel
        MGCollection orders = ds.getDefaultObject().getChild(monitor, "orders");
        // When there is no orders collection, as on another server or database, the first
        // collection is used; the default database must hold at least one collection, or next
        // throws.
        if (orders == null) {
            orders = ds.getDefaultObject().getCollections(monitor).iterator().next();
        }
        // An effectively final copy for the anonymous controller below, since orders may be
        // reassigned.
        MGCollection shown = orders;
        // An empty query matches any document, so findOne returns the first one the server hands
        // back.
        DBObject document = orders.getCollection().findOne(new BasicDBObject());
        Shell valueShell = new Shell(display);
        valueShell.setText("Document of " + shown.getName());
        valueShell.setLayout(new FillLayout());
        // The controller gives the editor a panel-type edit, the collection name as the value
        // name, the document as the value, and the shell as the parent for its controls.
        IValueEditor editor = new MongoDocumentValueManager().createEditor(new IValueController() {
            public EditType getEditType() {
                return EditType.PANEL;
            }

            public String getValueName() {
                return shown.getName();
            }

            public Object getValue() {
                return document;
            }

            public Composite getEditPlaceholder() {
                return valueShell;
            }
        });
        // Controls are created before the value is primed, and the shell is sized and opened
        // afterwards, so the screenshot shows the filled panel.
        editor.createControl();
        editor.primeEditorValue(document);
        valueShell.setSize(500, 300);
        valueShell.open();
        screenshot(valueShell, "mongo-document.png");
        System.out.println("Document shown: " + document);
        valueShell.dispose();

        // Operations monitor on the connection
        Shell editorShell = new Shell(display);
        editorShell.setText("Mongo operations");
        editorShell.setLayout(new GridLayout(1, false));
        MongoOperationEditor operations = new MongoOperationEditor();
        // init receives a proxy site that only answers getShell and an input that wraps the data
        // source's execution context; both must be in place before createPartControl builds the
        // controls.
        operations.init(editorSite(editorShell), editorInput(ds.getExecutionContext()));
        operations.createPartControl(editorShell);
        editorShell.setSize(600, 300);
        editorShell.open();
        screenshot(editorShell, "mongo-operations.png");
        // Reports the text of the last Label in the editor's control tree.
        System.out.println("Operations monitor: " + lastLabel(editorShell));
        // The editor is disposed before the shell that holds its controls.
        operations.dispose();
        editorShell.dispose();
    }

    /** The host's connection dialog: the page and its sub-pages in tabs; OK saves them into the target connection. */
    static class ConnectionDialog extends Dialog {
        /**
         * The connection each page loads its settings from; the site also reports it as the active
         * data source.
         */
        final DBPDataSourceContainer container;
        /**
         * The connection OK saves the pages into; it starts as container and can be switched
         * before OK is pressed.
         */
        DBPDataSourceContainer target;
        final MongoConnectionPage page = new MongoConnectionPage();
        /**
         * Filled in createDialogArea; okPressed iterates it, so OK works only after the dialog
         * area exists.
         */
        ConnectionPageAbstract[] pages;

        ConnectionDialog(DBPDataSourceContainer container) {
            // With no parent shell, the dialog opens as a top-level window.
            super((Shell) null);
            this.container = container;
            target = container;
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            getShell().setText("MongoDB connection");
            IDataSourceConnectionEditorSite site = new IDataSourceConnectionEditorSite() {
                public DBPDriver getDriver() {
                    return DRIVER;
                }

                public DBPDataSourceContainer getActiveDataSource() {
                    return container;
                }

                public void updateButtons() {
                    // JFace creates the button bar after the dialog area, so while the pages load
                    // here the OK button may not exist yet and is skipped.
                    Button ok = getButton(IDialogConstants.OK_ID);
                    if (ok != null) {
                        ok.setEnabled(page.isComplete());
                    }
                }
            };
            TabFolder tabs = new TabFolder((Composite) super.createDialogArea(parent), SWT.NONE);
            // The main page plus its first sub-page become two tabs, and the titles below pair
            // with them by index.
            pages = new ConnectionPageAbstract[] { page, (ConnectionPageAbstract) page.getSubPages()[0] };
            String[] titles = { "Main", "Driver properties" };
            for (int i = 0; i < pages.length; i++) {
                Composite holder = new Composite(tabs, SWT.NONE);
                holder.setLayout(new GridLayout(1, false));
                // Each page gets the site before createControl and loads its settings only after
                // its controls exist.
                pages[i].setSite(site);
                pages[i].createControl(holder);
                pages[i].loadSettings();
                TabItem item = new TabItem(tabs, SWT.NONE);
                item.setText(titles[i]);
                item.setControl(holder);
            }
            return tabs;
        }

        @Override
        protected void okPressed() {
            // Every page saves into target before the dialog closes.
            for (ConnectionPageAbstract p : pages) {
                p.saveSettings(target);
            }
            super.okPressed();
        }
    }

    /**
     * Dynamic proxy: getShell returns the given shell, and every other method returns null.
     */
    static IEditorSite editorSite(Shell shell) {
        return (IEditorSite) Proxy.newProxyInstance(MongoExample.class.getClassLoader(), new Class<?>[] { IEditorSite.class },
            (proxy, method, margs) -> method.getName().equals("getShell") ? shell : null);
    }

    static IDatabaseEditorInput editorInput(DBCExecutionContext context) {
        // Minimal input for the operations editor: it carries the context, and the name and the
        // tooltip are both the context name.
        return new IDatabaseEditorInput() {
            public DBCExecutionContext getExecutionContext() {
                return context;
            }

            public boolean exists() {
                return false;
            }

            public ImageDescriptor getImageDescriptor() {
                return null;
            }

            public String getName() {
                return context.getContextName();
            }

            public IPersistableElement getPersistable() {
                return null;
            }

            public String getToolTipText() {
                return getName();
            }

            public <T> T getAdapter(Class<T> adapter) {
                return null;
            }
        };
    }

    static void screenshot(Shell shell, String file) {
        // Pumps UI events for about 700 ms so the shell gets painted; the 50 ms timer wakes sleep
        // so the deadline is checked again even when no other event arrives.
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
                display.timerExec(50, () -> { });
            }
        }
        org.eclipse.swt.graphics.Rectangle bounds = shell.getBounds();
        Image image = new Image(display, bounds.width, bounds.height);
        GC gc = new GC(display);
        // Copies the screen pixels inside the shell's bounds, so whatever is drawn there at that
        // moment, including the window frame, ends up in the image.
        gc.copyArea(image, bounds.x, bounds.y);
        gc.dispose();
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { image.getImageData() };
        // Creates the folder if needed before writing the PNG.
        new java.io.File(shots).mkdirs();
        loader.save(shots + "/" + file, SWT.IMAGE_PNG);
        image.dispose();
        System.out.println("Screenshot: " + shots + "/" + file);
    }

    /**
     * Depth-first search that returns the first Text in child order, or null if there is none.
     */
    static Text findText(Composite parent) {
        for (Control c : parent.getChildren()) {
            Text found = c instanceof Text ? (Text) c : c instanceof Composite ? findText((Composite) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Finds a button by the Integer id that JFace stores as button data, fires a Selection event
     * on it as a click would, and returns false when no such button exists.
     */
    static boolean press(Composite parent, int buttonId) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Button && Integer.valueOf(buttonId).equals(c.getData())) {
                c.notifyListeners(SWT.Selection, null);
                return true;
            }
            if (c instanceof Composite && press((Composite) c, buttonId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first walk in which each later non-null Label text replaces the earlier one, so the
     * last label in tree order wins; returns null when there is none.
     */
    static String lastLabel(Composite parent) {
        String text = null;
        for (Control c : parent.getChildren()) {
            String found = c instanceof Label ? ((Label) c).getText() : c instanceof Composite ? lastLabel((Composite) c) : null;
            if (found != null) {
                text = found;
            }
        }
        return text;
    }
}
