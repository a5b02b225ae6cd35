// Stand-in for the host platform's DBSTableIndex (an index of a table).
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;

public interface DBSTableIndex extends DBSEntityReferrer {
    boolean isUnique();
}
