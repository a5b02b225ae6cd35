// Stand-in for the host platform's DBSAttributeBase (a typed, named column).
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBSAttributeBase extends DBSTypedObject, DBPNamedObject {

    int getOrdinalPosition();
}
