/* Stand-in for the host platform's org.jkiss.dbeaver.model.struct.DBSEntity (table-like object). */
package org.jkiss.dbeaver.model.struct;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntity extends DBSObject {

    DBSEntityType getEntityType();

    Collection<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException;

    DBSEntityAttribute getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException;

    Collection<? extends DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor) throws DBException;

    Collection<? extends DBSEntityAssociation> getAssociations(DBRProgressMonitor monitor) throws DBException;

    Collection<? extends DBSEntityAssociation> getReferences(DBRProgressMonitor monitor) throws DBException;
}
