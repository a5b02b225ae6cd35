/*
 * Describes one field of a CasUserType, holding the field's driver DataType and deriving its
 * DBeaver type name, numeric type ID and data kind from it.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.CasUtils;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

public class CasUserTypeAttribute extends AbstractAttribute implements CasTypedObject, DBSEntityAttribute {

    private final CasUserType userType;
    private final DataType type;

    public CasUserTypeAttribute(CasUserType userType, int position, String name, DataType type) {
        super(
            name,
            type.getName().toString(),
            type.getName().ordinal(),
            position, -1L, null, null, false, false);
        this.userType = userType;
        this.type = type;
    }

    @Override
    @NotNull
    public CasUserType getParentObject() {
        return userType;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return userType.getDataSource();
    }

    @Override
    public DBPDataKind getDataKind() {
        return CasUtils.getDataKind(type);
    }

    @Nullable
    @Override
    public String getDefaultValue() {
        return null;
    }

    @NotNull
    @Override
    public DataType getCasDataType() {
        return type;
    }
}
