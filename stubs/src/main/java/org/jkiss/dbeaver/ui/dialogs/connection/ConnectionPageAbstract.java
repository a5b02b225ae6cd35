// Stand-in for the host platform's connection settings page base (org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract).
// The connection dialog sets the site, creates the control, calls loadSettings, and on OK saveSettings.
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.ui.IDataSourceConnectionEditorSite;
import org.jkiss.dbeaver.ui.UIUtils;

public abstract class ConnectionPageAbstract extends DialogPage {
    protected IDataSourceConnectionEditorSite site;
    private Button savePasswordCheck;

    public void setSite(IDataSourceConnectionEditorSite site) {
        this.site = site;
    }

    public boolean isComplete() {
        return true;
    }

    protected Button createSavePasswordButton(Composite parent, int hSpan) {
        savePasswordCheck = UIUtils.createCheckbox(parent, "Save password", "Save password with the connection", true, hSpan);
        return savePasswordCheck;
    }

    /** The host shows the driver and its settings button here; the stand-in has no driver manager. */
    protected Composite createDriverPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        panel.setLayout(new GridLayout(1, false));
        new Label(panel, SWT.NONE).setText("Driver: " + site.getDriver().getName());
        return panel;
    }

    public void loadSettings() {
        if (savePasswordCheck != null) {
            savePasswordCheck.setSelection(site.getActiveDataSource().isSavePassword());
        }
    }

    public void saveSettings(DBPDataSourceContainer dataSource) {
        // The common settings (name, folder, connection type) live on pages not present here
        if (savePasswordCheck != null) {
            dataSource.setSavePassword(savePasswordCheck.getSelection());
        }
    }
}
