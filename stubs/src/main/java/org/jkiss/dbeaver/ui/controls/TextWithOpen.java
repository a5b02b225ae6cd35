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
    private final Button openButton;

    protected TextWithOpen(Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        text = new Text(this, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        openButton = new Button(this, SWT.PUSH);
        openButton.setText("...");
        openButton.addListener(SWT.Selection, e -> openBrowser());
    }

    protected abstract void openBrowser();

    public Text getTextControl() {
        return text;
    }

    /** The composite that holds the text and its button. */
    public Composite getPanel() {
        return this;
    }

    public String getText() {
        return text.getText();
    }

    public void setText(String value) {
        text.setText(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        openButton.setEnabled(enabled);
    }

    @Override
    public void setToolTipText(String toolTip) {
        super.setToolTipText(toolTip);
        text.setToolTipText(toolTip);
    }
}
