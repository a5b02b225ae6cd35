/*
 * Immutable description of one Mongo value type: a display name, a type ID and a JavaScript type
 * name, all fixed at construction. The data kind is not stored; getDataKind asks the data source
 * to resolve it from the name and ID on each call. The data source is both its parent and its data
 * source, and it always reports itself as persisted.
 */
package com.renritor.ent.mongodb.model;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * Mongo value type: a display name, a numeric ID and the JavaScript type name.
 */
public class MGDataType implements DBSDataType {

    private final MongoDataSource dataSource;
    private final int typeId;
    private final String name;
    private final String jsName;

    public MGDataType(MongoDataSource dataSource, int typeId, String name, String jsName) {
        this.dataSource = dataSource;
        this.typeId = typeId;
        this.name = name;
        this.jsName = jsName;
    }

    public String getJsName() {
        return jsName;
    }

    @Override
    public int getTypeID() {
        return typeId;
    }

    @Override
    public DBPDataKind getDataKind() {
        return dataSource.resolveDataKind(name, typeId);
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
}
