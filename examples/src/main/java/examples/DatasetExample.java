/*
 * Drives the workbench through one scripted scenario: start hands script to WorkbenchExample.run,
 * and script puts a remote-backed workspace on the platform, prepares project demo with its
 * Datasets folder, seeds a Cassandra keyspace, and then works the SQL editor, the create command's
 * dialog, the navigator and the dataset editor in turn. Each step waits for the state the step
 * before it leaves. Widget and editor calls go through WorkbenchExample.ui, and polls go through
 * WorkbenchExample.waitFor. The private helpers find the page, open resources, count result rows,
 * find navigator nodes, write files and collect a dialog's text fields.
 */
package examples;

import com.renritor.remote.workspace.DesktopWorkspaceRemote;
import com.renritor.ui.editors.dataset.DataSetEditor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNResource;
import org.jkiss.dbeaver.model.navigator.NavigatorResources;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DesktopPlatform;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.editors.sql.SQLEditor;

/**
 * Datasets (014) in the Eclipse runtime: a Cassandra connection in project "demo" of a remote-backed workspace,
 * a query's rows in the host's SQL editor, the part's create command, the Datasets node, the dataset editor;
 * then moving and deleting the file, a dataset with no queries, one with two queries and one whose connection fails.
 * Run: WorkbenchExample renritor.examples.dataset host port [screenshot folder]
 */
public class DatasetExample implements IApplication {

    @Override
    public Object start(IApplicationContext context) {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        // The third argument is optional; without it, screenshots go to the relative folder
        // target.
        Path shots = Path.of(args.length > 2 ? args[2] : "target");
        // script declares checked exceptions and the lambda does not, so any failure is rethrown
        // wrapped in IllegalStateException.
        return WorkbenchExample.run(() -> {
            try {
                script(args[0], args[1], shots);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void script(String host, String port, Path shots) throws Exception {
        DesktopWorkspaceRemote workspace = new DesktopWorkspaceRemote();
        ((DesktopPlatform) DBWorkbench.getPlatform()).setWorkspace(workspace);
        // create and open are skipped or repeated as needed, so a second run reuses an existing
        // demo project and Datasets folder.
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
        if (!eclipseProject.exists()) {
            eclipseProject.create(null);
        }
        eclipseProject.open(null);
        // The dataset saved later is expected at Datasets/Orders.ds, so this folder has to exist
        // before the create command runs.
        IFolder datasets = eclipseProject.getFolder("Datasets");
        if (!datasets.exists()) {
            datasets.create(true, true, null);
        }
        DBPProject project = workspace.getProject(eclipseProject);
        DataSourceDescriptor container = WorkbenchExample.cassandra(project.getDataSourceRegistry(), "cassandra-demo", host, port);
        project.getDataSourceRegistry().addDataSource(container);
        // Down.ds, at the end, names this second source as its dataSource, so it is registered
        // next to the working one.
        project.getDataSourceRegistry().addDataSource(WorkbenchExample.cassandra(project.getDataSourceRegistry(), "cassandra-down", "127.0.0.1", "1"));
        // Dropping the keyspace first gives every run the same three rows: ids 1, 2 and 3.
        WorkbenchExample.cql(container,
            "DROP KEYSPACE IF EXISTS ds_demo",
            "CREATE KEYSPACE ds_demo WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}",
            "CREATE TABLE ds_demo.orders (id int PRIMARY KEY, customer text, total int)",
            "INSERT INTO ds_demo.orders (id, customer, total) VALUES (1, 'Ann', 120)",
            "INSERT INTO ds_demo.orders (id, customer, total) VALUES (2, 'Bob', 75)",
            "INSERT INTO ds_demo.orders (id, customer, total) VALUES (3, 'Cid', 310)");
        // Writes the query into orders.cql at the project root, replacing any earlier contents;
        // the SQL editor opens this file.
        IFile script = write(eclipseProject.getFile("orders.cql"), "SELECT * FROM ds_demo.orders");
        DBNNode root = DBWorkbench.getPlatform().getNavigatorModel().getRoot();
        // Refreshes the navigator root so that the project and its data sources show up in the
        // tree.
        DBWorkbench.getPlatform().getNavigatorModel().fireNodeRefresh(root);

        // the host's SQL editor runs the query on the connection
        SQLEditor sqlEditor = WorkbenchExample.ui(() -> {
            try {
                return (SQLEditor) IDE.openEditor(page(), script, "renritor.examples.sqlEditor");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        WorkbenchExample.ui(() -> {
            sqlEditor.setDataSourceContainer(container);
            // The query runs only after the connection check reports back, queued with asyncExec.
            sqlEditor.checkConnected(true, status -> UIUtils.asyncExec(() -> sqlEditor.processSQL(false, false)));
        });
        // Polls until the result set holds rows; rows returns 0 while no result-set controller is
        // available.
        WorkbenchExample.waitFor(() -> rows(sqlEditor) > 0, 60);
        WorkbenchExample.screenshot(shots.resolve("dataset-1-sql-results.png"));

        // the create command on the active result set
        WorkbenchExample.executeCommand("com.renritor.ui.editors.dataset.create", null, null);
        // The create command acts on the active result set, which here is the SQL editor's, and
        // the name dialog opens asynchronously, so the script polls for it.
        WorkbenchExample.waitFor(() -> WorkbenchExample.dialog() != null, 30);
        WorkbenchExample.ui(() -> {
            Shell dialog = WorkbenchExample.dialog();
            java.util.List<Text> texts = new java.util.ArrayList<>();
            // Text fields are gathered depth-first in child order; the first gets the name and the
            // last gets the description.
            collect(dialog, texts);
            texts.get(0).setText("Orders");
            texts.get(texts.size() - 1).setText("orders of the demo shop");
        });
        WorkbenchExample.screenshot(shots.resolve("dataset-2-name-dialog.png"));
        WorkbenchExample.ui(() -> {
            // The default button is taken as OK, and firing Selection on it confirms the dialog
            // the same way a click would.
            Button ok = WorkbenchExample.dialog().getDefaultButton();
            ok.notifyListeners(SWT.Selection, new Event());
        });
        // The dataset is expected to be saved under the name typed in the dialog, with the .ds
        // extension.
        IFile dsFile = datasets.getFile("Orders.ds");
        WorkbenchExample.waitFor(() -> dsFile.getLocation().toFile().exists(), 30);
        System.out.println("[example] saved " + dsFile.getFullPath() + ":\n" + new String(java.nio.file.Files.readAllBytes(dsFile.getLocation().toFile().toPath()), StandardCharsets.UTF_8));

        // the Datasets node
        WorkbenchExample.waitFor(() -> datasetNode(root, dsFile) != null, 30);
        Thread.sleep(1000);
        DBNResource node = WorkbenchExample.ui(() -> datasetNode(root, dsFile));
        System.out.println("[example] node: " + node.getNodeDisplayName() + " (" + node.getNodeType() + "), icon " + node.getNodeIcon().getLocation()
            + ", under " + node.getParentNode().getNodeDisplayName() + " (" + node.getParentNode().getNodeType() + ")");
        // Lists the data sources that the node's handler associates with the dataset file.
        System.out.println("[example] connections of the dataset: " + node.getHandler().getAssociatedDataSources(node).stream().map(c -> c.getName()).toList());
        WorkbenchExample.screenshot(shots.resolve("dataset-3-navigator.png"));

        // opening it: the dataset editor on its own connection
        WorkbenchExample.ui(() -> open(node.getResource()));
        WorkbenchExample.waitFor(() -> page().getActiveEditor() instanceof DataSetEditor editor && rows(editor) > 0, 60);
        Thread.sleep(1000);
        WorkbenchExample.screenshot(shots.resolve("dataset-4-editor.png"));
        DataSetEditor dsEditor = WorkbenchExample.ui(() -> (DataSetEditor) page().getActiveEditor());
        // The last part prints true when the dataset editor's execution context is a different
        // object from the default context of the demo connection.
        System.out.println("[example] dataset editor '" + WorkbenchExample.ui(dsEditor::getTitle) + "': " + WorkbenchExample.ui(() -> rows(dsEditor)) + " rows, own context "
            + (dsEditor.getExecutionContext() != container.getDataSource().getDefaultInstance().getDefaultContext(false)));

        // moving and deleting the file
        dsFile.move(datasets.getFile("Orders2.ds").getFullPath(), true, null);
        Thread.sleep(1000);
        System.out.println("[example] after move: editor input " + WorkbenchExample.ui(() -> dsEditor.getEditorInput().getName()) + ", title " + WorkbenchExample.ui(dsEditor::getTitle));
        datasets.getFile("Orders2.ds").delete(true, null);
        // Two editors are open here, the SQL editor and the dataset editor; the wait ends once
        // only one is left.
        WorkbenchExample.waitFor(() -> page().getEditorReferences().length == 1, 10);
        System.out.println("[example] after delete: open editors " + WorkbenchExample.ui(() -> page().getEditorReferences().length));

        // a dataset with no queries, and one whose connection fails
        IFile empty = write(datasets.getFile("Empty.ds"), "{\"name\": \"Empty\", \"queries\": []}");
        // open catches exceptions and prints them, so a dataset the editor rejects does not stop
        // the script.
        WorkbenchExample.ui(() -> open(empty));
        Thread.sleep(2000);
        // Prints null when no editor became active, and otherwise the class and title of the
        // active editor.
        System.out.println("[example] Empty.ds: active editor " + WorkbenchExample.ui(() -> page().getActiveEditor() == null ? null : page().getActiveEditor().getClass().getSimpleName()
            + " " + page().getActiveEditor().getTitle()));
        WorkbenchExample.screenshot(shots.resolve("dataset-5-no-queries.png"));
        // Passing false closes the editors without saving them.
        WorkbenchExample.ui(() -> page().closeAllEditors(false));
        // two queries, the first without a connection: both run, one after the other, on the second's connection
        IFile two = write(datasets.getFile("Two.ds"), "{\"name\": \"Two\", \"queries\": [{\"id\": \"q1\", \"text\": \"SELECT * FROM ds_demo.orders WHERE id = 1\"}, "
            + "{\"id\": \"q2\", \"text\": \"SELECT * FROM ds_demo.orders WHERE id IN (2, 3)\", \"dataSource\": \"cassandra-demo\"}]}");
        WorkbenchExample.ui(() -> open(two));
        // The second query selects ids 2 and 3, so a count of exactly 2 shows that the editor is
        // showing the last query's result.
        WorkbenchExample.waitFor(() -> page().getActiveEditor() instanceof DataSetEditor editor && rows(editor) == 2, 60);
        System.out.println("[example] Two.ds: " + WorkbenchExample.ui(() -> rows(page().getActiveEditor())) + " rows of the last query");
        WorkbenchExample.ui(() -> page().closeAllEditors(false));
        IFile down = write(datasets.getFile("Down.ds"), "{\"name\": \"Down\", \"queries\": [{\"id\": \"q1\", \"text\": \"SELECT * FROM ds_demo.orders\", \"dataSource\": \"cassandra-down\"}]}");
        WorkbenchExample.ui(() -> open(down));
        // A dialog is expected when the connection fails; the block is skipped if none appears
        // within the wait.
        if (WorkbenchExample.waitFor(() -> WorkbenchExample.dialog() != null, 60)) {
            Thread.sleep(1000);
            WorkbenchExample.screenshot(shots.resolve("dataset-6-connection-error.png"));
            WorkbenchExample.ui(() -> {
                System.out.println("[example] Down.ds: dialog '" + WorkbenchExample.dialog().getText() + "': " + WorkbenchExample.texts(WorkbenchExample.dialog()));
                WorkbenchExample.dialog().close();
            });
        }
        // Only the demo connection is disconnected, since it is the one that was connected for the
        // queries.
        container.disconnect(new VoidProgressMonitor());
    }

    /**
     * Goes through the active workbench window, so it is called from UI callbacks or inside
     * WorkbenchExample.ui.
     */
    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Failures are printed with the resource name instead of thrown, so the script can go on to
     * inspect whatever editor state results.
     */
    private static void open(IResource resource) {
        try {
            workspaceHandler(resource).openResource(resource);
        } catch (Exception e) {
            System.out.println("[example] open " + resource.getName() + ": " + e);
        }
    }

    /**
     * Returns the handler of the first descriptor in the resource type registry.
     */
    private static org.jkiss.dbeaver.model.app.DBPResourceHandler workspaceHandler(IResource resource) {
        return org.jkiss.dbeaver.registry.ResourceTypeRegistry.getInstance().getDescriptors().get(0).getHandler();
    }

    private static int rows(IEditorPart editor) {
        // Any editor can be passed; editors that do not adapt to a result-set controller count as
        // 0 rows.
        IResultSetController results = Adapters.adapt(editor, IResultSetController.class);
        return results == null ? 0 : results.getModel().getRowCount();
    }

    /**
     * Searches each top-level project node for the file's navigator node and returns the first
     * match. Any exception counts as not found, so polling callers keep trying.
     */
    private static DBNResource datasetNode(DBNNode root, IFile file) {
        try {
            for (DBNNode projectNode : root.getChildren(new VoidProgressMonitor())) {
                DBNResource node = NavigatorResources.findResource(projectNode, file);
                if (node != null) {
                    return node;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Replaces the contents of an existing file without keeping local history, or otherwise
     * creates it; the text is stored as UTF-8.
     */
    private static IFile write(IFile file, String text) throws Exception {
        if (file.exists()) {
            file.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
        }
        return file;
    }

    /**
     * Walks the control tree recursively and adds every Text it finds, in the order the children
     * are listed.
     */
    private static void collect(Control control, java.util.List<Text> texts) {
        if (control instanceof Text text) {
            texts.add(text);
        } else if (control instanceof org.eclipse.swt.widgets.Composite composite) {
            for (Control child : composite.getChildren()) {
                collect(child, texts);
            }
        }
    }

    @Override
    public void stop() {
    }
}
