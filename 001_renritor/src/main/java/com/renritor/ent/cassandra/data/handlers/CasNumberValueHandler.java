/*
 * Handles numeric columns, with one instance per column. The driver type name, fixed at
 * construction, chooses the Java class for reads and the setter for binds. A formatter from the
 * profile serves display and string parsing, and it falls back to the default formatter if it
 * cannot be created. Numbers pass through unchanged, while text is parsed to the column's class.
 * Binding narrows or converts the number to the driver type.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.exec.CasPreparedStatement;
import com.renritor.ent.cassandra.exec.CasSession;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDataFormatterProfile;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasNumberValueHandler extends CasBaseValueHandler {

    private static final Log log = Log.getLog(CasNumberValueHandler.class);

    /**
     * This is the only input to getNumberType and to the switch in bindParameter.
     */
    private DataType.Name typeName;
    private DBDDataFormatter formatter;

    public CasNumberValueHandler(DBSTypedObject typedObject, DataType.Name typeName, DBDDataFormatterProfile formatterProfile)
    {
        this.typeName = typeName;
        try {
            // If the profile cannot supply a formatter, the error is logged and the default
            // formatter is used, so formatter is never left unset.
            formatter = formatterProfile.createFormatter("number", typedObject);
        } catch (Exception e) {
            log.error("Can't create formatter for number value handler", e);
            formatter = DefaultDataFormatter.INSTANCE;
        }
    }

    @Override
    @NotNull
    public synchronized String getValueDisplayString(@NotNull DBSTypedObject column, @Nullable Object value, @NotNull DBDDisplayFormat format)
    {
        if (value == null) {
            return DBValueFormatting.getDefaultValueDisplayString(null, format);
        } else if (format == DBDDisplayFormat.NATIVE || format == DBDDisplayFormat.EDIT) {
            // NATIVE and EDIT bypass the profile formatter and use the native number text. A
            // non-Number value shows its toString.
            if (value instanceof Number) {
                return DBValueFormatting.convertNumberToNativeString((Number) value);
            }
            return value.toString();
        } else {
            return formatter.formatValue(value);
        }
    }

    @NotNull
    @Override
    public Class<? extends Number> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return getNumberType(attribute);
    }

    @Nullable
    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException
    {
        if (object == null) {
            return null;
        }
        if (object instanceof Number) {
            // A Number is returned as it is, even when its class differs from getNumberType. For
            // example, an Integer read for a BIGINT column stays an Integer.
            return object;
        }

        // Any other object is parsed from its string form toward the class from getNumberType,
        // using the profile formatter.
        return DBValueFormatting.convertStringToNumber(object.toString(), getNumberType(type), formatter);
    }

    /**
     * The type argument is not used, so the result depends only on typeName. BIGINT maps to Long,
     * TINYINT to Byte, and unlisted names fall back to Long.
     */
    public Class<? extends Number> getNumberType(DBSTypedObject type)
    {
        switch (typeName) {
            case BIGINT:
            case COUNTER:
                return Long.class;
            case DECIMAL:
                return BigDecimal.class;
            case DOUBLE:
                return Double.class;
            case FLOAT:
                return Float.class;
            case INT:
                return Integer.class;
            case VARINT:
                return BigInteger.class;
            case SMALLINT:
                return Short.class;
            case TINYINT:
                return Byte.class;
            default:
                return Long.class;
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        BoundStatement boundStatement = statement.getBoundStatement();

        if (!(value instanceof Number)) {
            // Nulls are already handled by the base class. Any other non-Number, such as unparsed
            // text, is bound as null rather than converted.
            boundStatement.setToNull(paramIndex);
        } else {
            switch (typeName) {
                case BIGINT:
                case COUNTER:
                    boundStatement.setLong(paramIndex, ((Number) value).longValue());
                    break;
                case DECIMAL:
                    // A non-BigDecimal goes through toString. For example, the Double 0.1 gives
                    // "0.1" and so the exact decimal 0.1, not the long binary expansion that new
                    // BigDecimal(double) would produce.
                    boundStatement.setDecimal(paramIndex, value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString()));
                    break;
                case DOUBLE:
                    boundStatement.setDouble(paramIndex, ((Number) value).doubleValue());
                    break;
                case FLOAT:
                    boundStatement.setFloat(paramIndex, ((Number) value).floatValue());
                    break;
                case INT:
                    boundStatement.setInt(paramIndex, ((Number) value).intValue());
                    break;
                case VARINT:
                    // A non-BigInteger goes through longValue, so a Double 2.9 binds as 2.
                    boundStatement.setVarint(paramIndex, value instanceof BigInteger ? (BigInteger) value : BigInteger.valueOf(((Number) value).longValue()));
                    break;
                case SMALLINT:
                    // Narrowing wraps rather than failing. For example, 70000 as a SMALLINT binds
                    // as 4464, because 70000 minus 65536 is 4464.
                    boundStatement.setShort(paramIndex, ((Number) value).shortValue());
                    break;
                case TINYINT:
                    // For example, 300 as a TINYINT binds as 44, because 300 minus 256 is 44.
                    boundStatement.setByte(paramIndex, ((Number) value).byteValue());
                    break;
                default:
                    // Unlisted type names bind as long, matching the Long class from
                    // getNumberType.
                    boundStatement.setLong(paramIndex, ((Number) value).longValue());
                    break;
            }
        }
    }

}
