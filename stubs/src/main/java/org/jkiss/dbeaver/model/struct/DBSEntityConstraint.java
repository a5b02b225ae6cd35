// Stand-in for the host platform's DBSEntityConstraint (a key of a table).
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityConstraint extends DBSObject {
    @Override
    DBSEntity getParentObject();

    DBSEntityConstraintType getConstraintType();
}
