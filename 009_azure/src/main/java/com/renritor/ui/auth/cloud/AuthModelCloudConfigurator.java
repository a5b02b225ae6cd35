package com.renritor.ui.auth.cloud;

import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;

/**
 * Base of the cloud auth model configurators. A connection whose configuration does not come from
 * this machine (origin type other than "local") is cloud-provided.
 */
public abstract class AuthModelCloudConfigurator implements IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> {

    protected DBPDataSourceContainer dataSource;
    protected boolean isCloudProvided;

    @Override
    public void loadSettings(DBPDataSourceContainer dataSource) {
        this.dataSource = dataSource;
        this.isCloudProvided = !"local".equals(dataSource.getOrigin().getType());
    }

    @Override
    public void resetSettings(DBPDataSourceContainer dataSource) {
    }

    /**
     * Called last by createControl; subclasses append their own fields here.
     */
    protected void createCloudConfig(Composite parent) {
    }
}
