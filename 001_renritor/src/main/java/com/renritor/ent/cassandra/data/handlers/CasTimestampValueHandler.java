/*
 * Parses, displays and binds Cassandra DATE, TIME and TIMESTAMP values, picking behaviour by
 * comparing the column's type ID with the IDs CasUtils gives for DATE and TIME and treating any
 * other ID as a timestamp. bindValueObject first passes each value through getValueFromObject,
 * which parses strings with the column's formatter, and then picks the driver setter.
 * getValueDisplayString turns driver values back into Date or Timestamp objects for the inherited
 * formatter. The provider builds a new instance for each request, using the preferences' formatter
 * profile.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.LocalDate;
import com.renritor.ent.cassandra.CasUtils;
import com.renritor.ent.cassandra.exec.CasPreparedStatement;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDDataFormatterProfile;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.impl.data.DateTimeCustomValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasTimestampValueHandler extends DateTimeCustomValueHandler {

    public CasTimestampValueHandler(DBDDataFormatterProfile formatterProfile) {
        super(formatterProfile);
    }

    @NotNull
    @Override
    public String getFormatterId(DBSTypedObject column) {
        // Any type ID other than the DATE and TIME IDs falls back to the timestamp formatter ID.
        if (column.getTypeID() == CasUtils.getTypeNameID(DataType.Name.DATE)) {
            return "date";
        } else if (column.getTypeID() == CasUtils.getTypeNameID(DataType.Name.TIME)) {
            return "time";
        } else {
            return "timestamp";
        }
    }

    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // No conversion is done here, so getValueDisplayString must cope with the Number,
        // LocalDate and Date forms.
        return resultSet.getAttributeValue(index);
    }

    @Override
    public final void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject columnMetaData, int index, Object value) throws DBCException {
        try {
            // Strings are parsed here first, so the branches below see Number, Date, LocalDate or
            // whatever CasUtils.toCasTime returns.
            Object dateValue = getValueFromObject(session, columnMetaData, value, false);
            int dataTypeId = columnMetaData.getTypeID();
            BoundStatement boundStat = ((CasPreparedStatement) statement).getBoundStatement();
            if (dateValue == null) {
                boundStat.setToNull(index);
            } else if (dataTypeId == CasUtils.getTypeNameID(DataType.Name.DATE)) {
                // For DATE a number is taken as epoch milliseconds, wrapped in a Date and
                // converted by CasUtils.toLocalDate.
                if (dateValue instanceof Number) {
                    boundStat.setDate(index, CasUtils.toLocalDate(new Date(((Number) dateValue).longValue())));
                } else if (dateValue instanceof LocalDate) {
                    boundStat.setDate(index, (LocalDate)dateValue);
                } else if (dateValue instanceof Date) {
                    boundStat.setDate(index, CasUtils.toLocalDate((Date) dateValue));
                }
            } else if (dataTypeId == CasUtils.getTypeNameID(DataType.Name.TIME)) {
                // For TIME a number goes to the driver unchanged, as nanoseconds since midnight,
                // matching how getValueDisplayString reads TIME numbers.
                if (dateValue instanceof Number) {
                    boundStat.setTime(index, ((Number) dateValue).longValue());
                } else if (dateValue instanceof Date) {
                    boundStat.setTime(index, CasUtils.toCasTime((Date)dateValue));
                }
            } else {
                if (dateValue instanceof Number) {
                    boundStat.setTimestamp(index, new Date(((Number) dateValue).longValue()));
                } else if (dateValue instanceof Date) {
                    boundStat.setTimestamp(index, (Date) dateValue);
                }
            }
        } catch (Exception e) {
            // Any failure is wrapped with its cause kept, including a DBCException from
            // getValueFromObject or a ClassCastException when the statement is not a
            // CasPreparedStatement.
            throw new DBCException("Error binding statement parameter", e);
        }
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy) throws DBCException {
        if (object == null) {
            return null;
        } else if (object instanceof Number || object instanceof Date || object instanceof LocalDate) {
            return object;
        } else if (object instanceof String) {
            Object date;
            try {
                date = getFormatter(type).parseValue((String) object, null);
            } catch (ParseException e) {
                throw new DBCException("Unsupported Cassandra date/time value: " + object);
            }
            // A null parse result is treated like a null input.
            if (date == null) {
                return null;
            }
            if (date instanceof Date) {
                // Parsed dates are turned into the forms bindValueObject handles: TIME through
                // CasUtils.toCasTime, DATE into a driver LocalDate, and timestamps left as Date.
                if (type.getTypeID() == CasUtils.getTypeNameID(DataType.Name.TIME)) {
                    return CasUtils.toCasTime((Date) date);
                } else if (type.getTypeID() == CasUtils.getTypeNameID(DataType.Name.DATE)) {
                    return CasUtils.toLocalDate((Date) date);
                } else {
                    return date;
                }
            }
        }
        // Reached for unsupported input types and for parse results that are not a Date.
        throw new DBCException("Unsupported Cassandra date/time value: " + object);
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // LocalDate months run from 1 while Calendar months run from 0, so March, month 3, is set
        // as 2.
        if (value instanceof LocalDate) {
            LocalDate ldv = (LocalDate) value;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, ldv.getYear());
            calendar.set(Calendar.MONTH, ldv.getMonth() - 1);
            calendar.set(Calendar.DATE, ldv.getDay());
            value = calendar.getTime();
        } else if (value instanceof Number) {
            // Only TIME numbers are nanoseconds since midnight; any other number is taken as epoch
            // milliseconds.
            if (column.getTypeID() == CasUtils.getTypeNameID(DataType.Name.TIME)) {
                long nanos = ((Number) value).longValue();
                // Nanoseconds since midnight become milliseconds, shifted by the default zone's
                // offset on that day so that formatting in the default zone shows the stored
                // wall-clock time. For example, 45,296,123,456,789 ns gives 45,296,123 ms, which is
                // 12:34:56.123.
                Timestamp timestamp = new Timestamp(nanos / 1000000 - TimeZone.getDefault().getOffset(nanos / 1000000));
                // setNanos replaces the whole fractional second, so keep the milliseconds too
                timestamp.setNanos((int) (nanos % 1000000000L));
                value = timestamp;
            } else {
                value = new Date(((Number) value).longValue());
            }
        }
        return super.getValueDisplayString(column, value, format);
    }
}
