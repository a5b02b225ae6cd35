// Stand-in for the host platform's driver descriptor (org.jkiss.dbeaver.model.connection.DBPDriver).
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBPDriver extends DBPNamedObject {
    String getDefaultPort();

    String getId();

    DBPImage getIcon();

    Object getDriverParameter(String name);
}
