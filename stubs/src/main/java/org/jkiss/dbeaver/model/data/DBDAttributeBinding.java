// Stand-in for the host platform's binding of a result column in the results viewer.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;

public abstract class DBDAttributeBinding {

    public abstract DBCAttributeMetaData getMetaAttribute();
}
