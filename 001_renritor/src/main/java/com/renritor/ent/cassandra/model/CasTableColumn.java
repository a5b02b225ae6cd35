/*
 * Wraps one driver column of a table. The constructor fills the platform attribute from the
 * column's name, its CQL type string, a type ID from CasUtils, its position, and whether the
 * table's primary key contains it. The driver's column metadata and type are kept for value
 * handlers and for the data kind.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.CasUtils;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

/**
 * A table column with its driver metadata and type.
 */
public class CasTableColumn extends AbstractAttribute implements CasTypedObject, DBSEntityAttribute {

    private final CasTable table;
    private final ColumnMetadata metadata;

    public CasTableColumn(CasTable table, ColumnMetadata metadata, int position) {
        // The length is set to -1 and precision and scale to null, because CQL types carry none.
        // Primary-key membership is passed as the required flag, since key columns cannot be null.
        super(metadata.getName(), metadata.getType().toString(), CasUtils.getTypeNameID(metadata.getType()), position, -1L, null, null,
            table.getMetadata().getPrimaryKey().contains(metadata), false);
        this.table = table;
        this.metadata = metadata;
    }

    public ColumnMetadata getMetadata() {
        return metadata;
    }

    @Override
    @Property(viewable = true, order = 1)
    public String getName() {
        return super.getName();
    }

    @Override
    @Property(viewable = true, order = 2)
    public String getTypeName() {
        return super.getTypeName();
    }

    @Override
    public CasTable getParentObject() {
        return table;
    }

    @Override
    public CasDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public DBPDataKind getDataKind() {
        // The data kind comes from the driver type, not from the type name stored in the base
        // class.
        return CasUtils.getDataKind(metadata.getType());
    }

    @Override
    public String getDefaultValue() {
        return null;
    }

    @Override
    public DataType getCasDataType() {
        return metadata.getType();
    }
}
