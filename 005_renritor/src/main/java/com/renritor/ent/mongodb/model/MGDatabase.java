/*
 * Model object for one Mongo database, whose children are its collections. The nested cache fills
 * itself on the first request by reading the collection names through the data source's current
 * client. Every child accessor, cacheStructure and refreshObject go through getCollections, so all
 * of them share that one cache. refreshObject clears the cache and reads the names again, which
 * picks up collections created on the server outside this model.
 */
package com.renritor.ent.mongodb.model;

import com.mongodb.DB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.impl.BasicObjectCache;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

/**
 * Mongo database: the container of collections.
 */
public class MGDatabase implements DBSObjectContainer, DBPRefreshableObject {

    private final MongoDataSource dataSource;
    private final String name;
    private final CollectionCache collectionCache = new CollectionCache();

    class CollectionCache extends BasicObjectCache<MGDatabase, MGCollection> {
        @Override
        public List<MGCollection> getAllObjects(DBRProgressMonitor monitor, MGDatabase database) throws DBException {
            // Once the cache is filled, later calls return the same MGCollection instances with no
            // server call until clearCache runs.
            if (!isFullyCached()) {
                List<MGCollection> collections = new ArrayList<>();
                try {
                    for (String colName : getDB().getCollectionNames()) {
                        collections.add(new MGCollection(MGDatabase.this, colName, true));
                    }
                } catch (Exception e) {
                    throw new DBException("Error reading collections of '" + name + "'", e);
                }
                // The cache is set only after the whole list has been read. A failure partway
                // through leaves it unfilled, so the next call reads the server again.
                setCache(collections);
            }
            return getCachedObjects();
        }
    }

    public MGDatabase(MongoDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    public DB getDB() {
        // Resolved through the execution context on each call, so it always uses the client that
        // context holds now.
        return dataSource.getExecutionContext().getClient().getDB(name);
    }

    public CollectionCache getCollectionCache() {
        return collectionCache;
    }

    public Collection<MGCollection> getCollections(DBRProgressMonitor monitor) throws DBException {
        return collectionCache.getAllObjects(monitor, this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public MongoDataSource getParentObject() {
        return dataSource;
    }

    @Override
    public MongoDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public Collection<MGCollection> getChildren(DBRProgressMonitor monitor) throws DBException {
        return getCollections(monitor);
    }

    @Override
    public MGCollection getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        // Loading the cache first lets the lookup by name see every collection. The tests expect
        // null for a name that is not there.
        getCollections(monitor);
        return collectionCache.getCachedObject(childName);
    }

    @Override
    public Class<? extends DBSObject> getChildType(DBRProgressMonitor monitor) {
        return MGCollection.class;
    }

    @Override
    public void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException {
        getCollections(monitor);
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        // Clearing before reloading makes getCollections read the server instead of returning the
        // old list. The old MGCollection instances drop out of the cache.
        collectionCache.clearCache();
        getCollections(monitor);
        return this;
    }

    @Override
    public String toString() {
        return name;
    }
}
