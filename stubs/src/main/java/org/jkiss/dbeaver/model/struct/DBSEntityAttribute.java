/* Stand-in for the host platform's org.jkiss.dbeaver.model.struct.DBSEntityAttribute. */
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttribute extends DBSAttributeBase, DBSObject {

    String getDefaultValue();

    @Override
    DBSEntity getParentObject();
}
