/*
 * Lets a collection be shown as a table with one column named "document". The type name, type ID 2
 * and data kind DOCUMENT are fixed, and the parent and data source come from the owning
 * collection.
 */
package com.renritor.ent.mongodb.model;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * The whole document of a collection, seen as its one attribute.
 */
public class MGCollectionAttribute implements DBSObject {

    private final MGCollection collection;

    public MGCollectionAttribute(MGCollection collection) {
        this.collection = collection;
    }

    public String getTypeName() {
        return "Document";
    }

    public int getTypeID() {
        return 2;
    }

    public DBPDataKind getDataKind() {
        return DBPDataKind.DOCUMENT;
    }

    @Override
    public String getName() {
        return "document";
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public MGCollection getParentObject() {
        return collection;
    }

    @Override
    public MongoDataSource getDataSource() {
        return collection.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        // Reported as persisted, whatever the state of its collection.
        return true;
    }
}
