/* Stand-in for the host platform's org.jkiss.dbeaver.ui.controls.TextWithOpenFile: a path field with a file (or folder) chooser. */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

public class TextWithOpenFile extends TextWithOpen {

    private final String title;
    private final String[] filterExt;
    private final boolean openFolder;

    public TextWithOpenFile(Composite parent, String title, String[] filterExt) {
        this(parent, title, filterExt, false);
    }

    public TextWithOpenFile(Composite parent, String title, String[] filterExt, boolean openFolder) {
        super(parent);
        this.title = title;
        this.filterExt = filterExt;
        this.openFolder = openFolder;
    }

    @Override
    protected void openBrowser() {
        String path;
        if (openFolder) {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setText(title);
            dialog.setFilterPath(getText());
            path = dialog.open();
        } else {
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
            dialog.setText(title);
            dialog.setFilterExtensions(filterExt);
            dialog.setFileName(getText());
            path = dialog.open();
        }
        if (path != null) {
            fileSelected(path);
        }
    }

    protected void fileSelected(String path) {
        setText(path);
    }
}
