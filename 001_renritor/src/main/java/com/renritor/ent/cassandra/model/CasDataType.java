/*
 * Wraps one driver type name, such as text or list, as a platform data type. Its numeric ID and
 * data kind are both derived from that name through CasUtils.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.CasUtils;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;

/**
 * A CQL type name (one per driver DataType.Name), as "text", "bigint", "list", "udt".
 */
public class CasDataType extends AbstractDataType<CasDataSource> {

    private final DataType.Name typeName;

    public CasDataType(CasDataSource dataSource, DataType.Name typeName) {
        super(dataSource);
        this.typeName = typeName;
    }

    @Override
    public String getTypeName() {
        // Uses the driver enum's string form, so the name matches the CQL keyword and not the Java
        // constant name.
        return typeName.toString();
    }

    @Override
    public int getTypeID() {
        return CasUtils.getTypeNameID(typeName);
    }

    @Override
    public DBPDataKind getDataKind() {
        return CasUtils.getDataKind(typeName);
    }
}
