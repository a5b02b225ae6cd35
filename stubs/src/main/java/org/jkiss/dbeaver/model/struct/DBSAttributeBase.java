/* Stand-in for the host platform's org.jkiss.dbeaver.model.struct.DBSAttributeBase. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBSAttributeBase extends DBSTypedObject, DBPNamedObject {
    int getOrdinalPosition();
}
