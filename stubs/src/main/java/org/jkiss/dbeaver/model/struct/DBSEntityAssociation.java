/* Stand-in for the host platform's org.jkiss.dbeaver.model.struct.DBSEntityAssociation. */
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAssociation extends DBSEntityConstraint {
}
