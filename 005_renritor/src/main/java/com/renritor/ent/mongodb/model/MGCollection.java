/*
 * Model object for one named collection inside an MGDatabase. It keeps no driver handle of its
 * own: getCollection looks the collection up by name through the database on each call, and every
 * document count is a new server call. Its single attribute object is created with the collection
 * and then reused.
 */
package com.renritor.ent.mongodb.model;

import com.mongodb.DBCollection;

import java.util.Collections;
import java.util.List;

/**
 * Mongo collection. Its documents are one "document" attribute.
 */
public class MGCollection implements org.jkiss.dbeaver.model.struct.DBSObject {

    private final MGDatabase database;
    private final String name;
    private final boolean persisted;
    private final MGCollectionAttribute documentAttribute = new MGCollectionAttribute(this);

    public MGCollection(MGDatabase database, String name, boolean persisted) {
        this.database = database;
        this.name = name;
        this.persisted = persisted;
    }

    public MGDatabase getDatabase() {
        return database;
    }

    public DBCollection getCollection() {
        // The lookup goes through the database's getDB, and so through the client that the data
        // source's execution context holds at that moment.
        return database.getDB().getCollection(name);
    }

    public MGCollectionAttribute getDocumentAttribute() {
        return documentAttribute;
    }

    public List<MGCollectionAttribute> getAttributes() {
        // The list holds that one shared instance and cannot be modified.
        return Collections.singletonList(documentAttribute);
    }

    /** Number of documents, read from the server. */
    public long getDocumentCount() {
        return getCollection().count();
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
    public MGDatabase getParentObject() {
        return database;
    }

    @Override
    public MongoDataSource getDataSource() {
        return database.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Override
    public String toString() {
        return name;
    }
}
