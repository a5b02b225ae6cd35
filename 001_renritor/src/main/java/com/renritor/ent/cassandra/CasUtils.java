/*
 * Shared helpers that map driver type names to protocol ids and to the platform's data kinds. They
 * also append a data filter's WHERE and ORDER BY clauses to a CQL string, and shift dates by the
 * local time zone offset. The type id lookup reads a private enum field through reflection,
 * resolved once in a static block; if that field is absent, the enum ordinal is used. unwrapValue
 * reverses wrapValue for byte buffers and also turns set and map wrappers into plain collections
 * for the driver.
 */
package com.renritor.ent.cassandra;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.LocalDate;
import com.renritor.ent.cassandra.data.CasContentBytes;
import com.renritor.ent.cassandra.data.CasMapValue;
import com.renritor.ent.cassandra.data.CasSetValue;
import com.renritor.ent.cassandra.model.CasDataSource;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.TimeZone;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.sql.SQLUtils;

/**
 * Cas utils
 */
public class CasUtils {

    private static final Log log = Log.getLog(CasUtils.class);
    /**
     * Cached reflective handle on the enum's protocolId field. It stays null when the field does
     * not exist, which makes getTypeNameID fall back to ordinals.
     */
    private static Field TYPE_PROTOCOL_FIELD;

    static {
        try {
            TYPE_PROTOCOL_FIELD = DataType.Name.class.getDeclaredField("protocolId");
            // The field is private, so access must be enabled before get can read it.
            TYPE_PROTOCOL_FIELD.setAccessible(true);
        } catch (NoSuchFieldException e) {
            log.debug(e);
        }
    }

    public static int getTypeNameID(DataType type)
    {
        return getTypeNameID(type.getName());
    }

    public static int getTypeNameID(DataType.Name typeName)
    {
        if (TYPE_PROTOCOL_FIELD != null) {
            try {
                // Reads the id stored on the enum constant; any access failure is logged and falls
                // through to the ordinal.
                return (int) TYPE_PROTOCOL_FIELD.get(typeName);
            } catch (Exception e) {
                log.debug("Error reading type ID", e);
            }
        }
        // Fallback: the constant's position in the enum, which need not equal its protocol id.
        return typeName.ordinal();
    }

    public static DBPDataKind getDataKind(DataType dataType)
    {
        return getDataKind(dataType.getName());
    }

    public static DBPDataKind getDataKind(DataType.Name typeName)
    {
        // Names not listed here, such as BLOB, reach the default branch and are treated as binary.
        switch (typeName) {
            case CUSTOM:
            case UUID:
            case TIMEUUID:
            case INET:
            case TUPLE:
                return DBPDataKind.OBJECT;
            case ASCII:
            case TEXT:
            case VARCHAR:
                return DBPDataKind.STRING;
            case BIGINT:
            case COUNTER:
            case DECIMAL:
            case DOUBLE:
            case FLOAT:
            case INT:
            case VARINT:
            case SMALLINT:
            case TINYINT:
                return DBPDataKind.NUMERIC;
            case BOOLEAN:
                return DBPDataKind.BOOLEAN;
            case TIMESTAMP:
            case DATE:
            case TIME:
                return DBPDataKind.DATETIME;
            case LIST:
            case SET:
                return DBPDataKind.ARRAY;
            case MAP:
                return DBPDataKind.ARRAY;
            case UDT:
                return DBPDataKind.STRUCT;
            default:
                return DBPDataKind.BINARY;
        }
    }

    public static String transformCQL(CasDataSource dataSource, String original, DBDDataFilter filter)
    {
        StringBuilder cql = new StringBuilder(original);
        // A null filter, or one without conditions, adds nothing, so the original text comes back
        // unchanged.
        if (filter != null && filter.hasConditions()) {
            cql.append(" WHERE ");
            // Conditions are written straight after WHERE, so the original statement must not
            // already have a WHERE clause.
            SQLUtils.appendConditionString(filter, dataSource, null, cql, true);
        }
        if (filter != null && filter.hasOrdering()) {
            cql.append(" ORDER BY ");
            SQLUtils.appendOrderString(filter, dataSource, null, cql);
        }
        return cql.toString();
    }

    public static Object wrapValue(CasDataSource dataSource, Object value) {
        // Only byte buffers are wrapped, into editable binary content; every other value is
        // returned as is.
        if (value instanceof ByteBuffer) {
            return new CasContentBytes(dataSource, (ByteBuffer) value);
        }
        return value;
    }

    public static Object unwrapValue(CasDataSource dataSource, Object value) {
        // Binary content yields its current buffer, while set and map wrappers build fresh
        // collections.
        if (value instanceof CasContentBytes) {
            return ((CasContentBytes) value).getData();
        }
        if (value instanceof CasSetValue) {
            return ((CasSetValue) value).makeSet();
        }
        if (value instanceof CasMapValue) {
            return ((CasMapValue) value).makeMap();
        }
        return value;
    }

    @NotNull
    public static LocalDate toLocalDate(Date date) {
        // Adds the default zone's offset at that instant, daylight saving included. In a UTC+3 zone
        // it adds 10,800,000 ms.
        return LocalDate.fromMillisSinceEpoch(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
    }

    public static long toCasTime(Date date) {
        // Applies the same offset, then multiplies milliseconds by 1,000,000. For example,
        // 1,500 ms gives 1,500,000,000.
        return (date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) * 1000000L;
    }
}
