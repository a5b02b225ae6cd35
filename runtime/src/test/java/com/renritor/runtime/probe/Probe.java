/*
 * Runs as the probe bundle's activator and reports on the live workbench from outside the
 * application's code. start only spawns a daemon thread. That thread polls every 100 ms until the
 * workbench is running and has a window, then posts work to the UI thread. There the Window menu's
 * item texts are printed first. After that, the shells are checked every 100 ms through timerExec
 * until a visible shell titled License appears, and its label texts are printed once.
 */
package com.renritor.runtime.probe;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** Test bundle: prints the main window's Window menu as SWT shows it, then the licence message dialog. */
public class Probe implements BundleActivator {

    @Override
    public void start(BundleContext context) {
        // Polling runs off the framework's activation thread, so start returns at once; as a
        // daemon the thread never keeps the JVM alive.
        Thread thread = new Thread(() -> {
            while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the probe without printing anything.
                    return;
                }
            }
            Display display = PlatformUI.getWorkbench().getDisplay();
            // SWT widgets may be touched only on the display thread, hence asyncExec.
            display.asyncExec(() -> {
                printWindowMenu(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
                watchDialog(display);
            });
        }, "probe");
        thread.setDaemon(true);
        thread.start();
    }

    private static void printWindowMenu(Shell shell) {
        for (MenuItem top : shell.getMenuBar().getItems()) {
            // Mnemonic ampersands are removed before comparing, so &Window matches Window.
            if (top.getText().replace("&", "").equals("Window")) {
                Menu menu = top.getMenu();
                // Sending SWT.Show makes JFace menu managers fill the menu as if it had been
                // opened, so contributed items appear; Hide afterwards returns it to the closed
                // state.
                menu.notifyListeners(SWT.Show, new Event());
                List<String> texts = new ArrayList<>();
                for (MenuItem item : menu.getItems()) {
                    texts.add(item.getText().replace("&", ""));
                }
                menu.notifyListeners(SWT.Hide, new Event());
                // Separators have empty text and show up as empty entries, which is why the
                // expected line reads 'Open Perspective | Perspective |'.
                System.out.println("[probe] Window menu: " + String.join(" | ", texts));
            }
        }
    }

    private static void watchDialog(Display display) {
        for (Shell shell : display.getShells()) {
            // Only a shell that is already visible counts; one that exists but is not yet shown is
            // checked again on the next tick.
            if ("License".equals(shell.getText()) && shell.isVisible()) {
                System.out.println("[probe] dialog " + shell.getText() + ": " + labels(shell));
                return;
            }
        }
        // Re-arms itself on the UI thread; with no License shell the check repeats every 100 ms
        // for as long as the display runs.
        display.timerExec(100, () -> watchDialog(display));
    }

    /**
     * Appends non-empty label texts depth-first in child order with nothing between them, e.g.
     * labels 'A' and then a composite holding 'B' give 'AB'.
     */
    private static String labels(org.eclipse.swt.widgets.Composite parent) {
        StringBuilder text = new StringBuilder();
        for (Control c : parent.getChildren()) {
            // Labels with empty text, such as one showing only an image, add nothing.
            if (c instanceof Label label && !label.getText().isEmpty()) {
                text.append(label.getText());
            } else if (c instanceof org.eclipse.swt.widgets.Composite composite) {
                text.append(labels(composite));
            }
        }
        return text.toString();
    }

    @Override
    public void stop(BundleContext context) {
    }
}
