/* Stand-in for the host platform's org.jkiss.dbeaver.ui.controls.TextWithOpenFile: browses for a file. */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class TextWithOpenFile extends TextWithOpen {

    private final String title;
    private final String[] filterExt;

    public TextWithOpenFile(Composite parent, String title, String[] filterExt) {
        super(parent);
        this.title = title;
        this.filterExt = filterExt;
    }

    @Override
    protected void openBrowser() {
        FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.SINGLE);
        fd.setText(title);
        fd.setFilterExtensions(filterExt);
        String file = fd.open();
        if (file != null) {
            setText(file);
        }
    }
}
