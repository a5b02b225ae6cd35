/* Stand-in for the host platform's org.jkiss.dbeaver.ui.dialogs.net.SSLConfiguratorAbstractUI (an SSL page of the connection dialog). */
package org.jkiss.dbeaver.ui.dialogs.net;

import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;

public abstract class SSLConfiguratorAbstractUI {

    public abstract void createControl(Composite parent);

    public abstract void loadSettings(DBWHandlerConfiguration configuration);

    public abstract void saveSettings(DBWHandlerConfiguration configuration);
}
