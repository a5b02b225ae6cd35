/* Stand-in for the host platform's org.jkiss.dbeaver.model.connection.DBPAuthModelDescriptor: a registered auth model. */
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.auth.DBAAuthModel;

public interface DBPAuthModelDescriptor extends DBPNamedObject {

    String getId();

    DBPImage getIcon();

    DBAAuthModel<?> getInstance();
}
