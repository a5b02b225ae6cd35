// Stand-in for the host platform's DBSEntityAssociation (a foreign key to another table).
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAssociation extends DBSEntityConstraint {
    DBSEntityConstraint getReferencedConstraint();

    DBSEntity getAssociatedEntity();
}
