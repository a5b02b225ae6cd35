/*
 * Base dialog for the auth examples: it builds a grid panel with the requested column count, lets
 * the caller fill it, and runs the caller's save action before closing on OK. Its static helpers
 * turn command-line arguments into a connection descriptor and print a descriptor's auth settings,
 * so a run goes connection, show, edit, OK, print.
 */
package examples;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.ProjectMetadata;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/**
 * What the auth examples share, as the host's connection dialog does it: a connection made from the
 * arguments (name=value auth properties, user=..., password=...), a dialog that shows a settings
 * screen on it, OK saving. "--close-after SECONDS" presses OK by itself.
 */
final class AuthScreenDialog extends Dialog {

    private final String title;
    private final int columns;
    private final Consumer<Composite> createScreen;
    private final Runnable save;
    private final int closeAfter;

    AuthScreenDialog(String title, int columns, Consumer<Composite> createScreen, Runnable save, String[] args) {
        // The cast selects the Shell overload, giving a top-level dialog with no parent.
        super((Shell) null);
        this.title = title;
        this.columns = columns;
        this.createScreen = createScreen;
        this.save = save;
        int seconds = 0;
        // Stops one short of the end, so a trailing flag without a value is ignored; the last flag
        // wins, "--close-after 3" gives 3, and a non-number throws NumberFormatException.
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--close-after")) {
                seconds = Integer.parseInt(args[i + 1]);
            }
        }
        this.closeAfter = seconds;
    }

    static DataSourceDescriptor connection(DriverDescriptor driver, String authModelId, String[] args) {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setAuthModelId(authModelId);
        // Every argument except the flag and its value must contain "="; it splits at the first
        // one, so "password=a=b" sets password "a=b", and keys other than user and password become
        // auth properties.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--close-after")) {
                i++;
            } else {
                String[] pair = args[i].split("=", 2);
                switch (pair[0]) {
                    case "user" -> cfg.setUserName(pair[1]);
                    case "password" -> cfg.setUserPassword(pair[1]);
                    default -> cfg.setAuthProperty(pair[0], pair[1]);
                }
            }
        }
        // Built in a throwaway project registry with no folder, and marked to save its password.
        DataSourceDescriptor ds = new DataSourceDescriptor(new ProjectMetadata("example", null).getDataSourceRegistry(), "example-connection", driver, cfg);
        ds.setSavePassword(true);
        return ds;
    }

    static void print(DataSourceDescriptor ds) {
        DBPConnectionConfiguration cfg = ds.getConnectionConfiguration();
        System.out.println("auth model: " + cfg.getAuthModelId());
        System.out.println("user: " + cfg.getUserName() + ", save password: " + ds.isSavePassword());
        // Copying into a TreeMap prints the properties sorted by key; with no properties nothing
        // is printed after the user line.
        Map<String, String> props = cfg.getAuthProperties() == null ? Map.of() : new TreeMap<>(cfg.getAuthProperties());
        props.forEach((k, v) -> System.out.println(k + "=" + v));
    }

    int show() {
        // Makes sure a display exists on this thread before the dialog's shell is made; the
        // blocking open then runs the event loop until the dialog closes and returns its code.
        Display.getDefault();
        setBlockOnOpen(true);
        return open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite panel = new Composite(area, 0);
        panel.setLayout(new GridLayout(columns, false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        // A width hint of 560 pixels sets the panel's preferred width; the dialog stays resizable.
        gd.widthHint = 560;
        panel.setLayoutData(gd);
        createScreen.accept(panel);
        if (closeAfter > 0) {
            // The timer calls okPressed directly, so an automatic close saves just as a click
            // would; 3 seconds becomes a 3000 ms delay.
            parent.getDisplay().timerExec(closeAfter * 1000, this::okPressed);
        }
        return area;
    }

    @Override
    protected void okPressed() {
        // Save runs before super closes the dialog, while the screen's widgets still exist for the
        // save action to read.
        save.run();
        super.okPressed();
    }
}
