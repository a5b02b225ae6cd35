/*
 * Exercises the dataset feature end to end, with JDK dynamic proxies implementing the platform
 * interfaces it needs: storage round trips, malformed input, the navigator handler's nodes and
 * connection list, and the create command saving the active result set into the project's Datasets
 * folder. JUnit makes a fresh instance per test, so the container and registry fields start clean,
 * and tests that need the connection resolvable add it to the registry first. The create-command
 * test answers its modal dialog from a display timer.
 */
package com.renritor.ui.editors.dataset;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.PROIcon;
import com.renritor.model.dataset.DBDDataSet;
import com.renritor.model.dataset.DBDDataSetQuery;
import com.renritor.model.dataset.storage.DatasetStorage;
import com.renritor.remote.workspace.DesktopWorkspaceRemote;
import com.renritor.ui.editors.dataset.handlers.DataSetCreateHandler;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPart;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;
import org.jkiss.dbeaver.model.navigator.DBNResource;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.registry.DesktopPlatform;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetContainer;
import org.jkiss.dbeaver.ui.controls.resultset.QueryResultsDecorator;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetViewer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatasetTest {

    /**
     * Proxy whose getId answers "cas-1" and whose other methods return null; this id is what
     * storage writes and what the registry resolves.
     */
    private final DBPDataSourceContainer container = proxy(DBPDataSourceContainer.class, (m, a) -> m.getName().equals("getId") ? "cas-1" : null);
    /**
     * Built with null arguments; it resolves "cas-1" only in tests that first add the container to
     * it.
     */
    private final DataSourceRegistry registry = new DataSourceRegistry(null, null);

    /**
     * JUnit creates this folder for each test; the create test uses it as the Eclipse project's
     * location, so saved files land under it.
     */
    @TempDir
    Path projectFolder;

    @Test
    void storageRoundTripResolvesConnection() throws Exception {
        registry.addDataSource(container);
        DBDDataSet dataSet = new DBDDataSet("Sales");
        dataSet.setDescription("monthly");
        DBDDataSetQuery query = new DBDDataSetQuery("q1");
        query.setQueryText("SELECT * FROM sales");
        query.setDataSourceContainer(container);
        query.setCatalog("cat");
        query.setSchema("shop");
        DBDDataFilter filter = new DBDDataFilter();
        filter.setWhere("amount > ?");
        query.setDataFilters(filter);
        dataSet.addQuery(query);

        // Serializes and immediately parses the bytes, so the assertions below see only what
        // survived the JSON form, with the connection looked up again by its id.
        DBDDataSet read = new DatasetStorage("Sales.ds", new DatasetStorage(dataSet).serialize().readAllBytes(), registry).getDataSet();
        assertEquals("Sales", read.getName());
        assertEquals("monthly", read.getDescription());
        DBDDataSetQuery q = read.getQueries().get(0);
        assertEquals(List.of("q1", "SELECT * FROM sales", "cat", "shop", "amount > ?"),
            List.of(q.getId(), q.getQueryText(), q.getCatalog(), q.getSchema(), q.getDataFilters().getWhere()));
        // Checks identity, not just equality: the registry lookup must return the very container
        // added above.
        assertSame(container, q.getDataSourceContainer());
    }

    @Test
    void unreadableFileIsDBException() {
        // Truncated JSON makes Gson throw, and the storage turns that into a DBException.
        assertThrows(DBException.class, () -> new DatasetStorage("bad.ds", "{not json".getBytes(StandardCharsets.UTF_8), registry));
    }

    @Test
    void handlerMakesDatasetNodesAndListsTheirConnections() throws Exception {
        registry.addDataSource(container);
        DBDDataSet dataSet = new DBDDataSet("Sales");
        // Two queries on one connection, to check that the handler lists that connection once.
        for (String id : new String[] {"q1", "q2"}) {
            DBDDataSetQuery query = new DBDDataSetQuery(id);
            query.setDataSourceContainer(container);
            dataSet.addQuery(query);
        }
        byte[] bytes = new DatasetStorage(dataSet).serialize().readAllBytes();
        // Only getName and readAllBytes get answers; every other call on the file returns null.
        IFile file = proxy(IFile.class, (m, a) -> switch (m.getName()) {
            case "getName" -> "Sales.ds";
            case "readAllBytes" -> bytes;
            default -> null;
        });
        // Project whose only non-null answer is the test registry, so ids in the file resolve to
        // the container.
        DBPProject project = proxy(DBPProject.class, (m, a) -> m.getName().equals("getDataSourceRegistry") ? registry : null);
        DatasetHandlerImpl handler = new DatasetHandlerImpl();
        DBNResource node = handler.makeNavigatorNode(null, file);
        // The display name comes out as "Sales" and the icon as the shared dataset image; a folder
        // proxy with no answers gets the folder image instead.
        assertEquals("Sales", node.getNodeDisplayName());
        assertEquals("dataset", node.getNodeType());
        assertSame(PROIcon.TREE_DATASET, node.getNodeIcon());
        assertSame(PROIcon.TREE_DATASET_FOLDER, handler.makeNavigatorNode(null, proxy(IFolder.class, (m, a) -> null)).getNodeIcon());

        // Overrides getOwnerProject so the handler reaches the test project, and through it the
        // registry, from the node.
        DBNResource inProject = new DBNResource(null, file, handler) {
            @Override
            public DBPProject getOwnerProject() {
                return project;
            }
        };
        // Two queries on "cas-1" give a list holding that one connection.
        assertEquals(List.of(container), handler.getAssociatedDataSources(inProject));
    }

    @Test
    void createCommandSavesDatasetOfActiveResultSet() throws Exception {
        // Real workspace holding one project named "demo" located in the temp folder, installed as
        // the platform's workspace before the command runs.
        DesktopWorkspaceRemote workspace = new DesktopWorkspaceRemote();
        IProject eclipseProject = proxy(IProject.class, (m, a) -> switch (m.getName()) {
            case "getLocation" -> IPath.fromFile(projectFolder.toFile());
            case "getName" -> "demo";
            default -> null;
        });
        // Registers the Eclipse project and makes its metadata; the viewer's container lambda
        // below returns this same project.
        DBPProject project = workspace.getProject(eclipseProject);
        ((DesktopPlatform) DBWorkbench.getPlatform()).setWorkspace(workspace);

        Shell shell = new Shell(Display.getDefault());
        // The container lambda supplies the project, and the empty decorator subclass keeps the
        // default behaviour.
        ResultSetViewer viewer = new ResultSetViewer(shell, null, (IResultSetContainer) () -> project, new QueryResultsDecorator() {
        });
        // Loads the row-less result from queryResult together with this query text, which the
        // saved dataset is expected to carry.
        viewer.readData(null, null, queryResult(), "SELECT * FROM shop.orders");

        // With a null name the active part cannot adapt to the viewer, and the empty list shows
        // that no dialog appeared.
        assertEquals(List.of(), execute(viewer, shell, null));
        // An empty name is confirmed in the name dialog, yet no Datasets folder may appear, so
        // nothing is saved.
        assertEquals(List.of("Dataset name"), execute(viewer, shell, ""));
        assertFalse(Files.exists(projectFolder.resolve("Datasets")));

        // The name "Orders" plus the description typed by execute must produce Datasets/Orders.ds
        // in the project folder.
        assertEquals(List.of("Dataset name"), execute(viewer, shell, "Orders"));
        // Read back with the test registry, which has no "cas-1" added here, so the connection
        // comes back null even though the file holds the id, as the raw text check confirms.
        DBDDataSet saved = new DatasetStorage("Orders.ds", Files.readAllBytes(projectFolder.resolve("Datasets/Orders.ds")), registry).getDataSet();
        assertEquals("Orders", saved.getName());
        assertEquals("all orders", saved.getDescription());
        DBDDataSetQuery q = saved.getQueries().get(0);
        // Catalog "cat" and schema "shop" come from the parents of the data container built in
        // queryResult.
        assertEquals(List.of("SELECT * FROM shop.orders", "cat", "shop"), List.of(q.getQueryText(), q.getCatalog(), q.getSchema()));
        assertNull(q.getDataSourceContainer());
        assertTrue(Files.readString(projectFolder.resolve("Datasets/Orders.ds")).contains("\"dataSource\": \"cas-1\""));
        // Disposes the test shell so later tests do not find it among the display's shells.
        shell.dispose();
    }

    /** Runs the create command with the viewer as the active part's result set (none when name is null);
     * a name dialog, if one opens, gets the name and a description and is confirmed. Returns the dialog titles. */
    private List<String> execute(ResultSetViewer viewer, Shell shell, String name) {
        Display display = shell.getDisplay();
        List<String> dialogs = new ArrayList<>();
        // Records each visible shell other than the test shell, fills its first text field with
        // the name and its last with the description, and fires the default button to confirm.
        Runnable answer = () -> {
            for (Shell dialog : display.getShells()) {
                if (dialog != shell && dialog.isVisible()) {
                    dialogs.add(dialog.getText());
                    List<Text> texts = new ArrayList<>();
                    collectTexts(dialog, texts);
                    // With a single text field, the description written next would replace the
                    // name.
                    texts.get(0).setText(name);
                    texts.get(texts.size() - 1).setText("all orders");
                    dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                }
            }
        };
        // Armed before the handler runs, because any dialog it opens keeps control in its own
        // event loop until the timer answers it.
        display.timerExec(500, answer);
        // Without IAdaptable the part has no viewer to offer; otherwise every getAdapter call,
        // whatever class is asked for, returns the viewer.
        IWorkbenchPart part = name == null ? proxy(IWorkbenchPart.class, (m, a) -> null)
            : (IWorkbenchPart) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IWorkbenchPart.class, IAdaptable.class},
                (p, m, a) -> m.getName().equals("getAdapter") ? viewer : null);
        // The default variable is a bare object; only the active part and the active shell are
        // supplied as context.
        EvaluationContext context = new EvaluationContext(null, new Object());
        context.addVariable(ISources.ACTIVE_PART_NAME, part);
        context.addVariable(ISources.ACTIVE_SHELL_NAME, shell);
        assertNull(new DataSetCreateHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, context)));
        // A negative delay cancels the timer if no dialog used it, so it cannot fire during a
        // later test.
        display.timerExec(-1, answer);
        return dialogs;
    }

    /**
     * Depth-first walk that collects Text widgets in widget-tree order, which decides which field
     * counts as first and which as last.
     */
    private static void collectTexts(Control control, List<Text> texts) {
        if (control instanceof Text text) {
            texts.add(text);
        } else if (control instanceof org.eclipse.swt.widgets.Composite composite) {
            for (Control child : composite.getChildren()) {
                collectTexts(child, texts);
            }
        }
    }

    /** The result of a query on keyspace "shop" of catalog "cat" of connection "cas-1", with no rows. */
    private DBSDataContainer queryResult() {
        DBSCatalog catalog = proxy(DBSCatalog.class, (m, a) -> m.getName().equals("getName") ? "cat" : null);
        DBSSchema schema = proxy(DBSSchema.class, (m, a) -> switch (m.getName()) {
            case "getName" -> "shop";
            case "getParentObject" -> catalog;
            default -> null;
        });
        DBPDataSource dataSource = proxy(DBPDataSource.class, (m, a) -> m.getName().equals("getContainer") ? container : null);
        // Metadata whose only method returns an empty list.
        DBCResultSetMetaData meta = List::of;
        DBCResultSet resultSet = proxy(DBCResultSet.class, (m, a) -> m.getName().equals("getMeta") ? meta : null);
        return proxy(DBSDataContainer.class, (m, a) -> switch (m.getName()) {
            case "getDataSource" -> dataSource;
            case "getParentObject" -> schema;
            case "readData" -> {
                // The receiver is the third argument of readData; it gets fetchStart and then
                // fetchEnd with no rows in between, as a finished empty query would.
                DBDDataReceiver receiver = (DBDDataReceiver) a[2];
                try {
                    receiver.fetchStart(null, resultSet, 0, 0);
                    receiver.fetchEnd(null, resultSet);
                } catch (DBException e) {
                    // A checked DBException cannot leave a BiFunction, so it is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                yield null;
            }
            default -> null;
        });
    }

    /**
     * Makes a single-interface proxy whose equals and hashCode use identity, so proxies compare
     * correctly in List equality and assertSame; every other call goes to answer.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, BiFunction<java.lang.reflect.Method, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(DatasetTest.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (m.getName().equals("equals")) {
                return p == a[0];
            }
            if (m.getName().equals("hashCode")) {
                return System.identityHashCode(p);
            }
            return answer.apply(m, a);
        });
    }
}
