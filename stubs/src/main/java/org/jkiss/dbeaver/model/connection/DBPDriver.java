// Stand-in for the host platform's driver descriptor (org.jkiss.dbeaver.model.connection.DBPDriver).
// Only the port is abstract, so that a bare driver can be a lambda; DriverDescriptor gives the rest.
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBPDriver extends DBPNamedObject {
    String getDefaultPort();

    default String getId() {
        return "generic";
    }

    @Override
    default String getName() {
        return getId();
    }

    default DBPImage getIcon() {
        return null;
    }

    default Object getDriverParameter(String name) {
        return null;
    }
}
