// Stand-in for the host platform's DBSConstraintEnumerable (a key whose values can be listed with labels).
package org.jkiss.dbeaver.model.struct;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDLabelValuePair;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBSConstraintEnumerable extends DBSEntityConstraint {
    /**
     * Labels of the given key values of keyColumn, read from the constraint's table.
     */
    List<DBDLabelValuePair> getKeyEnumeration(DBCSession session, DBSEntityAttribute keyColumn, List<Object> keyValues,
                                              List<?> precedingKeys, boolean sortByValue, boolean sortAsc) throws DBException;
}
