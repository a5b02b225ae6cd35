// Stand-in for the host platform's DBSEntity (a table): its columns, constraints and foreign keys.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBUtils;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntity extends DBSObject {
    Collection<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException;

    Collection<? extends DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor) throws DBException;

    Collection<? extends DBSEntityAssociation> getAssociations(DBRProgressMonitor monitor) throws DBException;

    default DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    default DBSEntityAttribute getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException {
        return DBUtils.findObject(getAttributes(monitor), attributeName);
    }

    default Collection<? extends DBSEntityAssociation> getReferences(DBRProgressMonitor monitor) throws DBException {
        // Gives null unless overridden, while in the host each entity must implement this.
        return null;
    }
}
