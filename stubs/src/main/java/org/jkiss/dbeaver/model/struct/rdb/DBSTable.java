// Stand-in for the host platform's DBSTable (a relational table with indexes).
package org.jkiss.dbeaver.model.struct.rdb;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;

public interface DBSTable extends DBSEntity {
    Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException;
}
