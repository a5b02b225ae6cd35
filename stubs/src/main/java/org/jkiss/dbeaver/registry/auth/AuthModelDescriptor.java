/* Stand-in for the host platform's registered auth model: id, name, the model and the drivers that support it. */
package org.jkiss.dbeaver.registry.auth;

import java.util.Set;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.auth.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPAuthModelDescriptor;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public class AuthModelDescriptor implements DBPAuthModelDescriptor {

    private final String id;
    private final String name;
    private final DBAAuthModel<?> instance;
    private final Set<String> driverIds;

    /** With no driver ids the model applies to every driver. */
    public AuthModelDescriptor(String id, String name, DBAAuthModel<?> instance, String... driverIds) {
        this.id = id;
        this.name = name;
        this.instance = instance;
        this.driverIds = Set.of(driverIds);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBPImage getIcon() {
        return null;
    }

    @Override
    public DBAAuthModel<?> getInstance() {
        return instance;
    }

    public boolean appliesTo(DBPDriver driver) {
        return driverIds.isEmpty() || driverIds.contains(driver.getId());
    }
}
