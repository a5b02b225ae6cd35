// Stand-in for the host platform's object cache: subclasses load all objects, this keeps them.
package org.jkiss.dbeaver.model.impl;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class AbstractObjectCache<OWNER, OBJECT extends DBSObject> {
    private List<OBJECT> objectList;

    public abstract List<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException;

    public abstract OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException;

    public synchronized List<OBJECT> getCachedObjects() {
        return objectList == null ? new ArrayList<>() : objectList;
    }

    public synchronized boolean isFullyCached() {
        return objectList != null;
    }

    public synchronized void setCache(List<OBJECT> objects) {
        objectList = objects;
    }

    public synchronized void clearCache() {
        objectList = null;
    }
}
