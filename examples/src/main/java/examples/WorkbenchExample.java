/*
 * Builds a launchable OSGi bundle from the compiled example classes and starts the assembled
 * runtime with it in a child JVM, then serves as the in-workbench toolkit those examples call.
 * main copies the classes, plugin.xml and two in-memory MongoDB server jars into an exploded
 * bundle folder and writes its manifest. It then prepends that bundle to a copy of the assembled
 * config.ini and launches Boot, exiting with the child's code. Inside the runtime, run starts the
 * workbench and hands the script its own thread. The script then reaches SWT through ui, waitFor,
 * executeCommand, dialog, texts and screenshot, which move work onto the display thread.
 */
package examples;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.navigator.DBNResource;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

import com.renritor.ent.cassandra.CasDataSourceProvider;

/**
 * The host's part for the examples that need the workbench (013, 014) or the runtime's bundles (003, 005).
 * main(applicationId, args...) adds a bundle of these classes (plugin.xml in examples/workbench) to the assembled
 * runtime (runtime/target/eclipse) and runs the application; inside, run(script) opens a workbench window and runs
 * the script beside the UI thread.
 */
public class WorkbenchExample {

    public static void main(String[] args) throws Exception {
        // The project root is the working directory when it holds a runtime folder; otherwise it
        // is the parent, as when started from inside examples.
        Path root = Files.exists(Path.of("runtime")) ? Path.of("").toAbsolutePath() : Path.of("..").toAbsolutePath().normalize();
        Path eclipse = root.resolve("runtime/target/eclipse");
        Path bundle = root.resolve("examples/target/workbench-bundle");
        // The classes sit under examples/ because the bundle class path starts with ".", so class
        // examples.X must be at examples/X.class inside the bundle.
        Path classes = bundle.resolve("examples");
        Files.createDirectories(classes);
        try (var files = Files.list(root.resolve("examples/target/classes/examples"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                // Nested and anonymous classes match too, since startsWith also covers names such
                // as WorkbenchExample$NavigatorView.class.
                if (name.startsWith("WorkbenchExample") || name.startsWith("DataCompareExample") || name.startsWith("DatasetExample")
                    || name.startsWith("DriverInfoExample")) {
                    Files.copy(f, classes.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.copy(root.resolve("examples/workbench/plugin.xml"), bundle.resolve("plugin.xml"), StandardCopyOption.REPLACE_EXISTING);
        // mongo-java-server (DriverInfoExample's MongoDB) goes into the bundle: it is no part of the runtime
        StringBuilder classPath = new StringBuilder(".");
        // Each jar is found from where its class was loaded, so these classes must come from jar
        // files on this JVM's class path. Each jar name is appended to the bundle class path,
        // giving ".,<first jar>,<second jar>".
        for (Class<?> c : List.of(de.bwaldvogel.mongo.MongoServer.class, de.bwaldvogel.mongo.backend.memory.MemoryBackend.class)) {
            Path jar = Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
            Files.copy(jar, bundle.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            classPath.append(',').append(jar.getFileName());
        }
        Files.createDirectories(bundle.resolve("META-INF"));
        // Continuation lines of a manifest header begin with one space, and the last header needs
        // its line end. DynamicImport-Package * lets the example classes load packages from other
        // bundles at run time without listing them.
        Files.writeString(bundle.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
            + "Bundle-SymbolicName: renritor.examples;singleton:=true\nBundle-Version: 1.0.0\nBundle-ClassPath: " + classPath + "\n"
            + "Require-Bundle: org.jkiss.dbeaver.stubs,com.renritor.cassandra,com.renritor.ui.data.compare,com.renritor.ui.editors.dataset,\n"
            + " com.renritor.ee.influxdb,com.renritor.ent.mongodb\nDynamicImport-Package: *\n");
        // Runs use their own configuration and workspace folders, so the assembled runtime's
        // config.ini is only read, never changed.
        Path run = root.resolve("examples/target/workbench-run");
        Files.createDirectories(run.resolve("configuration"));
        String ini = Files.readString(eclipse.resolve("configuration/config.ini"));
        // The bundle becomes the first osgi.bundles entry. Colons are escaped as properties syntax
        // requires, and ",\" plus a newline and a space continues the value onto the entries
        // Assemble wrote.
        Files.writeString(run.resolve("configuration/config.ini"), ini.replace("osgi.bundles=", "osgi.bundles=reference\\:file\\:" + bundle + "/,\\\n "));
        // The OSGi framework jar and the boot folder, where Assemble copied Boot.class, form the
        // plain class path. -clean drops cached bundle state from earlier runs, and args[0] names
        // the application to run.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", eclipse.resolve("plugins/org.eclipse.osgi.jar") + ":" + eclipse.resolve("boot"), "com.renritor.runtime.Boot",
            "-clean", "-consoleLog", "-configuration", run.resolve("configuration").toString(), "-data", run.resolve("workspace").toString(),
            "-application", args[0]));
        // Everything after the application id is passed on unchanged to the application.
        cmd.addAll(List.of(args).subList(1, args.length));
        // inheritIO shows the child's console output in this process's console.
        ProcessBuilder pb = new ProcessBuilder(cmd).inheritIO();
        pb.environment().put("NO_AT_BRIDGE", "1");
        // Blocks until the child JVM ends and exits with its code, so the example's result reaches
        // the caller.
        System.exit(pb.start().waitFor());
    }

    /** Opens the workbench with the examples perspective and runs script on its own thread once the window is open. */
    static int run(Runnable script) {
        // The display must exist before the workbench starts. It is disposed in finally even when
        // the workbench fails, and run returns the workbench's own return code.
        Display display = PlatformUI.createDisplay();
        try {
            return PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
                @Override
                public String getInitialWindowPerspectiveId() {
                    return "renritor.examples.perspective";
                }

                @Override
                public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
                    return new WorkbenchWindowAdvisor(configurer) {
                        @Override
                        public void preWindowOpen() {
                            configurer.setInitialSize(new org.eclipse.swt.graphics.Point(1200, 800));
                        }

                        @Override
                        public void postWindowOpen() {
                            // Moves the opened window to the display's origin at a fixed size, so
                            // full-display screenshots show it in the same place each time.
                            getWindowConfigurer().getWindow().getShell().setBounds(0, 0, 1200, 800);
                            // postWindowOpen must return so the UI event loop keeps running, so
                            // the script gets its own thread and the helpers block that thread
                            // instead of the UI.
                            new Thread(() -> {
                                try {
                                    script.run();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                // The workbench is closed whether the script finished or threw.
                                // That ends createAndRunWorkbench and with it run.
                                ui(() -> PlatformUI.getWorkbench().close());
                            }, "example").start();
                        }
                    };
                }
            });
        } finally {
            display.dispose();
        }
    }

    static void ui(Runnable runnable) {
        // Blocks the calling thread until the runnable has run on the display thread.
        Display.getDefault().syncExec(runnable);
    }

    static <T> T ui(Supplier<T> supplier) {
        // The AtomicReference carries the supplier's result from the display thread back to the
        // waiting caller.
        AtomicReference<T> result = new AtomicReference<>();
        Display.getDefault().syncExec(() -> result.set(supplier.get()));
        return result.get();
    }

    /**
     * Polls up to seconds × 10 times with 100 ms pauses, checking the condition on the display
     * thread each time. For example, seconds = 3 gives 30 checks, about 3 s. It returns false on
     * timeout, and at once if seconds is zero or less.
     */
    static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            if (ui(() -> condition.getAsBoolean())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Runs a command as the host's menu would, with the given variables (selection...) over the window's context. */
    static void executeCommand(String commandId, String variable, Object value) {
        // asyncExec means the caller never waits for the command. A command that opens a modal
        // dialog would otherwise hold the script until the dialog closed, so the script can find
        // it with dialog() instead.
        Display.getDefault().asyncExec(() -> {
            try {
                var window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                IHandlerService handlers = window.getService(IHandlerService.class);
                // The new context takes the handler service's current state as its parent.
                // Variables added here, such as the shell and an optional selection, override that
                // state, and all other lookups fall through to it.
                IEvaluationContext context = new EvaluationContext(handlers.getCurrentState(), new Object());
                context.addVariable(ISources.ACTIVE_SHELL_NAME, window.getShell());
                if (variable != null) {
                    context.addVariable(variable, value);
                }
                ParameterizedCommand command = ParameterizedCommand.generateCommand(
                    window.getService(ICommandService.class).getCommand(commandId), null);
                // Failures are printed here on the display thread and do not reach the caller.
                handlers.executeCommandInContext(command, null, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** The open dialog (a shell other than the workbench window), or null. */
    static Shell dialog() {
        // With no active workbench window, main stays null, so any visible shell counts as the
        // dialog. Shell and widget calls here and in texts need the display thread, for example
        // inside ui(...).
        Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null ? null : PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
        for (Shell shell : Display.getDefault().getShells()) {
            if (shell != main && shell.isVisible()) {
                return shell;
            }
        }
        return null;
    }

    /** The texts of a dialog's labels and fields, for the log. */
    static String texts(Control control) {
        StringBuilder result = new StringBuilder();
        // Walks the control tree depth first. For a label "Name" followed by a field holding
        // "abc", the result is "Name | [abc] | ". Empty labels and other widget types, such as
        // buttons, add nothing.
        if (control instanceof org.eclipse.swt.widgets.Label label && !label.getText().isEmpty()) {
            result.append(label.getText()).append(" | ");
        } else if (control instanceof org.eclipse.swt.widgets.Text text) {
            result.append('[').append(text.getText()).append("] | ");
        } else if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                result.append(texts(child));
            }
        }
        return result.toString();
    }

    static void screenshot(Path file) {
        ui(() -> {
            Display display = Display.getDefault();
            Rectangle b = display.getBounds();
            // The image has the size of the whole display, and copyArea from a display GC copies
            // the screen, not just the window. The GC and image are disposed because SWT graphics
            // resources are not garbage collected.
            Image image = new Image(display, b.width, b.height);
            GC gc = new GC(display);
            gc.copyArea(image, 0, 0);
            gc.dispose();
            ImageLoader loader = new ImageLoader();
            loader.data = new ImageData[] {image.getImageData()};
            loader.save(file.toString(), SWT.IMAGE_PNG);
            image.dispose();
            System.out.println("[example] screenshot " + file);
        });
    }

    /** A Cassandra connection as the host makes it: settings, descriptor, the part's provider. */
    static DataSourceDescriptor cassandra(org.jkiss.dbeaver.model.app.DBPDataSourceRegistry registry, String id, String host, String port) {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName(host);
        cfg.setHostPort(port);
        // The provider is set directly on the descriptor instead of being looked up from a
        // registered driver.
        DataSourceDescriptor container = new DataSourceDescriptor(registry, id, null, cfg);
        container.setName("Cassandra " + host + ":" + port);
        container.setDataSourceProvider(new CasDataSourceProvider());
        return container;
    }

    static void cql(DataSourceDescriptor container, String... statements) throws Exception {
        VoidProgressMonitor monitor = new VoidProgressMonitor();
        // Connects only on the first use, so later calls reuse the open connection.
        if (!container.isConnected()) {
            container.connect(monitor, true, true);
        }
        try (DBCSession session = container.getDataSource().getDefaultInstance().getDefaultContext(false)
            .openSession(monitor, DBCExecutionPurpose.UTIL, "example")) {
            // Statements run in order in one session, each prepared as a script statement and
            // closed after it runs. The first failing statement throws and skips the rest.
            for (String cql : statements) {
                try (DBCStatement statement = session.prepareStatement(DBCStatementType.SCRIPT, cql, false, false, false)) {
                    statement.executeStatement();
                }
            }
        }
    }

    public static class Perspective implements IPerspectiveFactory {
        @Override
        public void createInitialLayout(IPageLayout layout) {
            // Puts the navigator view left of the editor area, taking a quarter of the window's
            // width.
            layout.addView("renritor.examples.navigator", IPageLayout.LEFT, 0.25f, layout.getEditorArea());
        }
    }

    /** The host's navigator: projects and their resource folders, by the part's nodes (name, type, icon). */
    public static class NavigatorView extends ViewPart {
        private TreeViewer viewer;

        @Override
        public void createPartControl(Composite parent) {
            viewer = new TreeViewer(parent, SWT.BORDER);
            // Elements and children come from the host's navigator nodes. A node whose children
            // fail to load shows as empty, and hasChildren loads the children to decide.
            viewer.setContentProvider(new ITreeContentProvider() {
                @Override
                public Object[] getElements(Object input) {
                    return getChildren(input);
                }

                @Override
                public Object[] getChildren(Object parent) {
                    try {
                        return ((DBNNode) parent).getChildren(new VoidProgressMonitor()).toArray();
                    } catch (Exception e) {
                        return new Object[0];
                    }
                }

                @Override
                public Object getParent(Object element) {
                    return ((DBNNode) element).getParentNode();
                }

                @Override
                public boolean hasChildren(Object element) {
                    return getChildren(element).length > 0;
                }
            });
            viewer.setLabelProvider(new LabelProvider() {
                // Caches images by icon location so each icon file is loaded once. When loading
                // fails the function returns null, so computeIfAbsent stores nothing and the next
                // lookup tries again.
                private final java.util.Map<String, Image> images = new java.util.HashMap<>();

                @Override
                public String getText(Object element) {
                    DBNNode node = (DBNNode) element;
                    return node.getNodeDisplayName() + "  (" + node.getNodeType() + ")";
                }

                @Override
                public Image getImage(Object element) {
                    DBPImage icon = ((DBNNode) element).getNodeIcon();
                    if (icon == null) {
                        return null;
                    }
                    return images.computeIfAbsent(icon.getLocation(), location -> {
                        try {
                            return ImageDescriptor.createFromURL(new java.net.URL(location)).createImage();
                        } catch (Exception e) {
                            return null;
                        }
                    });
                }
            });
            // Only resource nodes react to a double click; they open through their own handler,
            // and failures appear in an error dialog.
            viewer.addDoubleClickListener(event -> {
                Object node = viewer.getStructuredSelection().getFirstElement();
                if (node instanceof DBNResource resource) {
                    try {
                        resource.getHandler().openResource(resource.getResource());
                    } catch (Exception e) {
                        DBWorkbench.getPlatformUI().showError("Open", "Cannot open " + resource.getNodeDisplayName(), e);
                    }
                }
            });
            // Any navigator model change triggers a full refresh and expand on the display thread.
            // The dispose check skips that once the view's tree is gone.
            DBWorkbench.getPlatform().getNavigatorModel().addListener(node -> Display.getDefault().asyncExec(() -> {
                if (!viewer.getControl().isDisposed()) {
                    viewer.refresh();
                    viewer.expandAll();
                }
            }));
            // The listener is registered before the input is set, so a change made during setup
            // still leads to a refresh.
            viewer.setInput(DBWorkbench.getPlatform().getNavigatorModel().getRoot());
        }

        @Override
        public void setFocus() {
            viewer.getControl().setFocus();
        }
    }
}
