// Stand-in for the host platform's SWT helpers (org.jkiss.dbeaver.ui.UIUtils).
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UIUtils {
    private static IWorkbenchWindow activeWindow;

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
        Composite placeholder = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(columns, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        placeholder.setLayout(gl);
        return placeholder;
    }

    public static Text createLabelText(Composite parent, String label, String value) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setText(value == null ? "" : value);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    public static Text createLabelText(Composite parent, String label, String value, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        text.setText(value == null ? "" : value);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    public static Button createCheckbox(Composite parent, String label, String tooltip, boolean checked, int hSpan) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        button.setToolTipText(tooltip);
        button.setSelection(checked);
        GridData gd = new GridData();
        gd.horizontalSpan = hSpan;
        button.setLayoutData(gd);
        return button;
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

    public static TableColumn createTableColumn(Table table, int style, String text) {
        TableColumn column = new TableColumn(table, style);
        column.setText(text);
        return column;
    }

    /** Packs the columns; with fit, the last column takes the rest of the table's width. */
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

    public static boolean confirmAction(Shell shell, String title, String question) {
        return MessageDialog.openConfirm(shell, title, question);
    }

    private static final IDialogSettings DIALOG_SETTINGS = new DialogSettings("Workbench");

    public static IDialogSettings getDialogSettings(String dialogId) {
        IDialogSettings section = DIALOG_SETTINGS.getSection(dialogId);
        return section != null ? section : DIALOG_SETTINGS.addNewSection(dialogId);
    }

    public static Composite createComposite(Composite parent, int columns) {
        return createPlaceholder(parent, columns);
    }

    public static Label createInfoLabel(Composite parent, String text, int gridStyle, int hSpan) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        GridData gd = new GridData(gridStyle);
        gd.horizontalSpan = hSpan;
        label.setLayoutData(gd);
        return label;
    }

    public static Link createLink(Composite parent, String text, SelectionListener listener) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(text);
        link.addSelectionListener(listener);
        return link;
    }

    /**
     * The host lets its editor's key bindings work while the control has focus; a plain SWT
     * control needs nothing here.
     */
    public static void enableHostEditorKeyBindingsSupport(IWorkbenchPartSite site, Control control) {
    }
}
