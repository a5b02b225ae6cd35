// Stand-in for the host platform's connection settings page base (org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract).
// The connection dialog sets the site, creates the control, calls loadSettings, and on OK saveSettings.
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.jface.dialogs.DialogPage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.ui.IDataSourceConnectionEditorSite;

public abstract class ConnectionPageAbstract extends DialogPage {
    protected IDataSourceConnectionEditorSite site;

    public void setSite(IDataSourceConnectionEditorSite site) {
        this.site = site;
    }

    public boolean isComplete() {
        return true;
    }

    public abstract void loadSettings();

    public void saveSettings(DBPDataSourceContainer dataSource) {
        // The common settings (name, folder, connection type) live on pages not present here
    }
}
