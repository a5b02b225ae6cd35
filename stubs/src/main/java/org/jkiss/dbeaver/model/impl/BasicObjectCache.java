// Stand-in for the host platform's name-keyed object cache (org.jkiss.dbeaver.model.impl.BasicObjectCache).
package org.jkiss.dbeaver.model.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class BasicObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {
    private Map<String, OBJECT> objects;

    @Override
    public synchronized List<OBJECT> getCachedObjects() {
        return objects == null ? new ArrayList<>() : new ArrayList<>(objects.values());
    }

    @Override
    public synchronized OBJECT getCachedObject(String name) {
        return objects == null ? null : objects.get(name);
    }

    @Override
    public synchronized void cacheObject(OBJECT object) {
        if (objects == null) {
            objects = new LinkedHashMap<>();
        }
        objects.put(object.getName(), object);
    }

    @Override
    public synchronized void removeObject(OBJECT object) {
        if (objects != null) {
            objects.remove(object.getName());
        }
    }

    @Override
    public synchronized boolean isFullyCached() {
        return objects != null;
    }

    public synchronized void setCache(List<OBJECT> list) {
        objects = new LinkedHashMap<>();
        for (OBJECT object : list) {
            objects.put(object.getName(), object);
        }
    }

    @Override
    public synchronized void clearCache() {
        objects = null;
    }
}
