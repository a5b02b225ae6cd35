/* Stand-in for the host platform's org.jkiss.dbeaver.model.struct.rdb.DBSTableConstraint. */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;

public interface DBSTableConstraint extends DBSEntityConstraint {
    String getFullyQualifiedName(DBPEvaluationContext context);
}
