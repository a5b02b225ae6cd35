/* Stand-in for the host platform's org.jkiss.dbeaver.ui.AbstractObjectPropertyConfigurator: a configurator that knows what it may edit. */
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention;

public abstract class AbstractObjectPropertyConfigurator<OBJECT, SETTINGS> implements IObjectPropertyConfigurator<OBJECT, SETTINGS> {

    private DBPConnectionEditIntention editIntention = DBPConnectionEditIntention.DEFAULT;

    public DBPConnectionEditIntention getEditIntention() {
        return editIntention;
    }

    public void setEditIntention(DBPConnectionEditIntention editIntention) {
        this.editIntention = editIntention;
    }
}
