/*
 * Wraps a driver UserType as a structured DBeaver data type and entity. The constructor reads the
 * type's field names and turns each into a CasUserTypeAttribute, and the entity methods then serve
 * those attributes. The type name, driver type and definition text are all read straight from the
 * stored metadata. The type reports no constraints, associations or references.
 */
package com.renritor.ent.cassandra.model;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.UserType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityType;

public class CasUserType extends AbstractDataType<CasDataSource> implements CasTypedObject, DBSEntity, DBPScriptObject {

    private final CasKeyspace keyspace;
    private final UserType metadata;
    private final List<CasUserTypeAttribute> attributes = new ArrayList<>();

    public CasUserType(CasKeyspace keyspace, UserType metadata) {
        super(keyspace.getDataSource());
        this.keyspace = keyspace;
        this.metadata = metadata;
        // Positions are 1-based and follow the order of getFieldNames, so fields (id, name) become
        // attributes 1 and 2.
        int index = 1;
        for (String attrName : metadata.getFieldNames()) {
            CasUserTypeAttribute attr = new CasUserTypeAttribute(
                this,
                index++,
                attrName,
                metadata.getFieldType(attrName));
            attributes.add(attr);
        }
    }

    @Override
    @Nullable
    public CasKeyspace getParentObject() {
        return keyspace;
    }

    @Override
    @Property(viewable = true)
    public String getTypeName() {
        return metadata.getTypeName();
    }

    /**
     * The numeric type ID is the driver metadata's hashCode, not a fixed code from a type table.
     */
    @Override
    public int getTypeID() {
        return metadata.hashCode();
    }

    @Override
    public DBPDataKind getDataKind() {
        return DBPDataKind.STRUCT;
    }

    @NotNull
    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TYPE;
    }

    @Nullable
    @Override
    public List<CasUserTypeAttribute> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBException {
        return attributes;
    }

    /**
     * Searches by name only in the list filled by the constructor; the monitor is not used and
     * nothing is fetched.
     */
    @Nullable
    @Override
    public DBSEntityAttribute getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) throws DBException {
        return DBUtils.findObject(attributes, attributeName);
    }

    /**
     * Constraints, associations and references are all returned as null rather than as empty
     * collections, so callers have to check for null.
     */
    @Nullable
    @Override
    public Collection<? extends DBSEntityConstraint> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityAssociation> getAssociations(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityAssociation> getReferences(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    /**
     * The UserType itself is returned, since it is a DataType.
     */
    @NotNull
    @Override
    public DataType getCasDataType() {
        return metadata;
    }

    /**
     * Definition text is the driver's CQL export of the type; the options are ignored.
     */
    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        return metadata.exportAsString();
    }
}
