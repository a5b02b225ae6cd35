// Stand-in for the host platform's SWT helpers (org.jkiss.dbeaver.ui.UIUtils).
package org.jkiss.dbeaver.ui;

import java.lang.reflect.InvocationTargetException;
import org.jkiss.dbeaver.model.runtime.DBRRunnableWithProgress;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.eclipse.swt.custom.CLabel;

import java.util.Arrays;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;

public class UIUtils {
    private static IWorkbenchWindow activeWindow;

    private static final DialogSettings DIALOG_SETTINGS = new DialogSettings("Workbench");

    public static Composite createComposite(Composite parent, int columns) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return composite;
    }

    public static Label createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    /** A label for the control that follows it: the text with a colon. */
    public static Label createControlLabel(Composite parent, String text) {
        Label label = createLabel(parent, text + ":");
        label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        return label;
    }

    public static Control createEmptyLabel(Composite parent, int horizontalSpan, int verticalSpan) {
        Label label = new Label(parent, SWT.NONE);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.horizontalSpan = horizontalSpan;
        gd.verticalSpan = verticalSpan;
        label.setLayoutData(gd);
        return label;
    }

    /** An information icon with a wrapping text beside it. */
    public static Control createInfoLabel(Composite parent, String text, int gdStyle, int hSpan) {
        Composite panel = createComposite(parent, 2);
        GridData gd = new GridData(gdStyle);
        gd.horizontalSpan = hSpan;
        panel.setLayoutData(gd);
        Label icon = new Label(panel, SWT.NONE);
        icon.setImage(parent.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
        icon.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        Label label = new Label(panel, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return panel;
    }

    public static Text createLabelText(Composite parent, String label, String value) {
        return createLabelText(parent, label, value, SWT.BORDER);
    }

    public static Text createLabelText(Composite parent, String label, String value, int style) {
        return createLabelText(parent, label, value, style, new GridData(GridData.FILL_HORIZONTAL));
    }

    public static Text createLabelText(Composite parent, String label, String value, int style, Object layoutData) {
        createControlLabel(parent, label);
        Text text = new Text(parent, style);
        if (value != null) {
            text.setText(value);
        }
        text.setLayoutData(layoutData);
        return text;
    }

    public static Button createCheckbox(Composite parent, boolean checked) {
        Button button = new Button(parent, SWT.CHECK);
        button.setSelection(checked);
        return button;
    }

    public static Button createCheckbox(Composite parent, String label, String tooltip, boolean checked, int hSpan) {
        Button button = createCheckbox(parent, checked);
        button.setText(label);
        if (tooltip != null) {
            button.setToolTipText(tooltip);
        }
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.horizontalSpan = hSpan;
        button.setLayoutData(gd);
        return button;
    }

    public static Button createDialogButton(Composite parent, String label, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.addSelectionListener(listener);
        return button;
    }

    public static Link createLink(Composite parent, String text, SelectionListener listener) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        link.addSelectionListener(listener);
        return link;
    }

    public static String makeAnchor(String text) {
        return "<a>" + text + "</a>";
    }

    /** Shows or hides a control and takes it out of its grid while hidden. */
    public static void setControlVisible(Control control, boolean visible) {
        control.setVisible(visible);
        Object layoutData = control.getLayoutData();
        if (layoutData == null) {
            layoutData = new GridData();
            control.setLayoutData(layoutData);
        }
        if (layoutData instanceof GridData) {
            ((GridData) layoutData).exclude = !visible;
        }
    }

    /** Grows the shell to the size its content needs. */
    public static void resizeShell(Shell shell) {
        Point size = shell.getSize();
        Point needed = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        if (needed.x > size.x || needed.y > size.y) {
            shell.setSize(Math.max(size.x, needed.x), Math.max(size.y, needed.y));
        }
    }

    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    public static int getFontHeight(Control control) {
        GC gc = new GC(control);
        try {
            return gc.getFontMetrics().getHeight();
        } finally {
            gc.dispose();
        }
    }

    /** Offers the variables as ${name} proposals in a text control, on "$" or Ctrl+Space. */
    public static void addVariablesToControl(Control control, String[] variables, String toolTipTitle) {
        String[] proposals = Arrays.stream(variables).map(v -> "${" + v + "}").toArray(String[]::new);
        SimpleContentProposalProvider provider = new SimpleContentProposalProvider(proposals);
        provider.setFiltering(true);
        new ContentProposalAdapter(control, new TextContentAdapter(), provider, null, new char[]{'$'});
        control.setToolTipText(toolTipTitle + ": " + String.join(", ", proposals));
    }

    public static CustomSashForm createPartDivider(IWorkbenchPart workbenchPart, Composite parent, int style) {
        return new CustomSashForm(parent, style);
    }

    public static TableColumn createTableColumn(Table table, int style, String text) {
        TableColumn column = new TableColumn(table, style);
        column.setText(text);
        return column;
    }

    public static void executeOnResize(Control control, Runnable runnable) {
        control.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                runnable.run();
            }
        });
    }

    /** Packs the columns; with fit, the last column takes the width left over. */
    public static void packColumns(Table table, boolean fit) {
        int total = 0;
        TableColumn[] columns = table.getColumns();
        for (TableColumn column : columns) {
            column.pack();
            total += column.getWidth();
        }
        int clientWidth = table.getClientArea().width;
        if (fit && columns.length > 0 && total < clientWidth) {
            TableColumn last = columns[columns.length - 1];
            last.setWidth(last.getWidth() + clientWidth - total);
        }
    }

    public static ToolItem createToolItem(ToolBar toolBar, String text, String toolTip, DBPImage icon, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setToolTipText(toolTip);
        if (icon != null) {
            item.setImage(DBeaverIcons.getImage(icon));
        }
        item.addSelectionListener(listener);
        return item;
    }

    /**
     * Shows only an OK button whatever buttons the style asks for, and always returns SWT.OK,
     * whereas the host's helper opens a message box with the style's buttons and returns the one
     * the user pressed.
     */
    public static int showMessageBox(Shell shell, String title, String message, int style) {
        int kind = (style & SWT.ICON_ERROR) != 0 ? MessageDialog.ERROR :
            (style & SWT.ICON_WARNING) != 0 ? MessageDialog.WARNING : MessageDialog.INFORMATION;
        new MessageDialog(shell, title, null, message, kind, 0, "OK").open();
        return SWT.OK;
    }

    public static boolean confirmAction(Shell shell, String title, String question) {
        return MessageDialog.openConfirm(shell, title, question);
    }

    /**
     * Sections live in a DialogSettings held only in memory and never saved, so values last for
     * this run only, whereas the host's helper takes its sections from the workbench's saved
     * dialog settings.
     */
    public static IDialogSettings getDialogSettings(String name) {
        IDialogSettings section = DIALOG_SETTINGS.getSection(name);
        return section != null ? section : DIALOG_SETTINGS.addNewSection(name);
    }

    public static Group createControlGroup(Composite parent, String label, int columns, int layoutStyle, int widthHint) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(label);
        group.setLayout(new GridLayout(columns, false));
        GridData gd = new GridData(layoutStyle);
        if (widthHint > 0) {
            gd.widthHint = widthHint;
        }
        group.setLayoutData(gd);
        return group;
    }

    public static Composite createPlaceholder(Composite parent, int columns) {
        return createComposite(parent, columns);
    }

    public static Combo createLabelCombo(Composite parent, String label, String tooltip, int style) {
        Combo combo = createLabelCombo(parent, label, style);
        combo.setToolTipText(tooltip);
        return combo;
    }

    /** The workbench's active window; without a running workbench, the window the stand-in host set as active. */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        if (PlatformUI.isWorkbenchRunning()) {
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        return activeWindow;
    }

    public static void setActiveWorkbenchWindow(IWorkbenchWindow window) {
        activeWindow = window;
    }

    public static Combo createLabelCombo(Composite parent, String label, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Combo combo = new Combo(parent, style);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return combo;
    }

    public static Button createPushButton(Composite parent, String label, Image image, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        if (label != null) {
            button.setText(label);
        }
        if (image != null) {
            button.setImage(image);
        }
        if (listener != null) {
            button.addSelectionListener(listener);
        }
        return button;
    }

    public static void enableWithChildren(Control control, boolean enable) {
        control.setEnabled(enable);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                enableWithChildren(child, enable);
            }
        }
    }

    /** The workbench's shared image (ISharedImages id); none when no workbench runs. */
    public static ImageDescriptor getShardImageDescriptor(String id) {
        return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(id) : null;
    }

    public static void syncExec(Runnable runnable) {
        Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.syncExec(runnable);
        }
    }

    /** Runs the task in the workbench's progress service, blocking with a progress dialog. */
    public static void runInProgressService(DBRRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
        PlatformUI.getWorkbench().getProgressService().run(true, true, monitor -> runnable.run(new DefaultProgressMonitor(monitor)));
    }

    /**
     * The host lets its editor's key bindings work while the control has focus; a plain SWT
     * control needs nothing here.
     */
    public static void enableHostEditorKeyBindingsSupport(IWorkbenchPartSite site, Control control) {
    }

    public static void packColumns(Table table) {
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
    }

    public static CLabel createInfoLabel(Composite parent, String text) {
        CLabel tipLabel = new CLabel(parent, SWT.NONE);
        tipLabel.setText(text);
        return tipLabel;
    }
}
