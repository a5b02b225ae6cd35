// Stand-in for the host platform's object cache interface (org.jkiss.dbeaver.model.impl.DBSObjectCache).
package org.jkiss.dbeaver.model.impl;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> {
    List<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException;

    List<OBJECT> getCachedObjects();

    OBJECT getCachedObject(String name);

    void cacheObject(OBJECT object);

    void removeObject(OBJECT object);

    boolean isFullyCached();

    void clearCache();
}
