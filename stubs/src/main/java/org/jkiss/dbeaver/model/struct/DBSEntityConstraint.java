/* Stand-in for the host platform's org.jkiss.dbeaver.model.struct.DBSEntityConstraint. */
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityConstraint extends DBSObject {

    DBSEntityConstraintType getConstraintType();

    @Override
    DBSEntity getParentObject();
}
