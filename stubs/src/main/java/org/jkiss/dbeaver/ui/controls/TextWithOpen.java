/* Stand-in for the host platform's org.jkiss.dbeaver.ui.controls.TextWithOpen: a text field with a browse button. */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public abstract class TextWithOpen extends Composite {

    private final Text text;

    protected TextWithOpen(Composite parent) {
        super(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginWidth = gl.marginHeight = 0;
        setLayout(gl);
        text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button button = new Button(this, SWT.PUSH);
        button.setText("...");
        button.addListener(SWT.Selection, e -> openBrowser());
    }

    protected abstract void openBrowser();

    public String getText() {
        return text.getText();
    }

    public void setText(String str) {
        text.setText(str);
    }

    public Text getTextControl() {
        return text;
    }
}
