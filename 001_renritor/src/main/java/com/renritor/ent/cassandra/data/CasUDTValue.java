/*
 * Wraps a driver UDTValue as a read-only DBeaver composite. The constructor resolves the matching
 * CasUserType through the keyspace named by the value's type, and it fails with DBCException if
 * either cannot be found. getAttributes lists the user type's attributes. getAttributeValue reads
 * each field by position with the getter that fits the attribute's CQL type, and wraps lists,
 * maps, sets and nested UDTs in the package's own value classes. Nothing can be changed:
 * isModified always returns false, and setAttributeValue only logs.
 */
package com.renritor.ent.cassandra.data;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.UDTValue;
import com.renritor.ent.cassandra.exec.CasResultSet;
import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.model.CasKeyspace;
import com.renritor.ent.cassandra.model.CasUserType;
import com.renritor.ent.cassandra.model.CasUserTypeAttribute;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

/**
 * Cassandra UDT value
 */
public class CasUDTValue implements DBDComposite, DBDValueCloneable {

    private static final Log log = Log.getLog(CasUDTValue.class);

    private CasDataSource dataSource;
    private UDTValue rawValue;
    private CasUserType userType;

    /**
     * value must be non-null, since its type is read at once to find the keyspace.
     */
    public CasUDTValue(CasDataSource dataSource, UDTValue value) throws DBCException {
        this.dataSource = dataSource;
        this.rawValue = value;
        String keyspaceName = value.getType().getKeyspace();
        CasKeyspace keyspace = dataSource.getKeyspace(keyspaceName);
        if (keyspace == null) {
            throw new DBCException("UDT keyspace '" + keyspaceName + "' not found");
        }
        try {
            // The lookup runs under a VoidProgressMonitor, so it reports no progress. A
            // DBException is rethrown as DBCException.
            this.userType = keyspace.getUserType(new VoidProgressMonitor(), value.getType());
        } catch (DBException e) {
            throw new DBCException("Error reading user type for UDT", e);
        }
        if (this.userType == null) {
            throw new DBCException("Can't find user type for UDT value: " + value.getType());
        }
    }

    /**
     * Used only by cloneValue; the clone shares the same driver value and user type.
     */
    private CasUDTValue(CasUDTValue copyFrom) {
        this.dataSource = copyFrom.dataSource;
        this.rawValue = copyFrom.rawValue;
        this.userType = copyFrom.userType;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        return new CasUDTValue(this);
    }

    @Override
    public Object getRawValue() {
        return rawValue;
    }

    @Override
    public boolean isNull() {
        return rawValue == null;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void release() {
        // Afterwards isNull is true and toString returns "[NULL]".
        rawValue = null;
    }

    @Override
    public String toString() {
        if (isNull()) {
            return "[NULL]";
        }
        return rawValue.toString();
    }

    @Override
    public CasUserType getDataType() {
        return userType;
    }

    @NotNull
    @Override
    public DBSAttributeBase[] getAttributes() {
        // This never returns null. An empty array is returned if the user type lists no
        // attributes, or if reading them fails, in which case the error is logged.
        try {
            List<CasUserTypeAttribute> attrs = userType.getAttributes(new VoidProgressMonitor());
            if (attrs == null) {
                return new DBSAttributeBase[0];
            }
            DBSAttributeBase[] result = new DBSAttributeBase[attrs.size()];
            attrs.toArray(result);
            return result;
        } catch (DBException e) {
            log.error(e);
            return new DBSAttributeBase[0];
        }
    }

    @Nullable
    @Override
    public Object getAttributeValue(@NotNull DBSAttributeBase attribute) throws DBCException {
        // Ordinals are taken as 1-based, so an attribute with ordinal 1 reads field 0.
        int index = attribute.getOrdinalPosition() - 1;
        // Null is checked first so that primitive getters cannot turn an empty field into 0 or
        // false, and a nested UDT is not resolved from a null value.
        if (rawValue.isNull(index)) {
            return null;
        }
        // attribute must be a CasUserTypeAttribute; any other implementation throws
        // ClassCastException here.
        DataType type = ((CasUserTypeAttribute) attribute).getCasDataType();
        switch (type.getName()) {
            case ASCII:
            case TEXT:
            case VARCHAR:
                return rawValue.getString(index);
            case BIGINT:
                return rawValue.getLong(index);
            case BOOLEAN:
                return rawValue.getBool(index);
            // Counters are 64-bit, so they are read the same way as BIGINT.
            case COUNTER:
                return rawValue.getLong(index);
            case DECIMAL:
                return rawValue.getDecimal(index);
            case DOUBLE:
                return rawValue.getDouble(index);
            case FLOAT:
                return rawValue.getFloat(index);
            case INT:
                return rawValue.getInt(index);
            case TIMESTAMP:
                return rawValue.getTimestamp(index);
            case UUID:
            case TIMEUUID:
                return rawValue.getUUID(index);
            case VARINT:
                return rawValue.getVarint(index);
            case INET:
                return rawValue.getInet(index);
            case DATE:
                return rawValue.getDate(index);
            case TIME:
                return rawValue.getTime(index);
            case SMALLINT:
                return rawValue.getShort(index);
            case TINYINT:
                return rawValue.getByte(index);
            case LIST:
                // The element class comes from the first type argument, and the driver list is
                // wrapped for editing.
                return new CasListValue(dataSource, rawValue.getList(index, CasResultSet.getClassFromType(type.getTypeArguments().get(0))), type);
            case MAP:
                // Key and value classes come from the first and second type arguments.
                return new CasMapValue(dataSource, rawValue.getMap(index, CasResultSet.getClassFromType(type.getTypeArguments().get(0)), CasResultSet.getClassFromType(type.getTypeArguments().get(1))), type);
            case SET:
                return new CasSetValue(dataSource, rawValue.getSet(index, CasResultSet.getClassFromType(type.getTypeArguments().get(0))), type);
            case UDT:
                // A nested UDT resolves its own keyspace and type, and it can throw DBCException
                // if they are missing.
                return new CasUDTValue(dataSource, rawValue.getUDTValue(index));
            case TUPLE:
                // Tuples are returned as the raw driver object, not wrapped.
                return rawValue.getTupleValue(index);
            default:
                // Any other type name is read as raw bytes.
                return new CasContentBytes(dataSource, rawValue.getBytes(index));
        }
    }

    @Override
    public void setAttributeValue(@NotNull DBSAttributeBase attribute, @Nullable Object value) {
        // The UDT is left unchanged, so isModified stays false.
        log.error("UDT value set not implemented yet");
    }
}
