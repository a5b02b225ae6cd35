/* Stand-in for the host platform's org.jkiss.dbeaver.model.DBValueFormatting (value display helpers). */
package org.jkiss.dbeaver.model;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;

import org.jkiss.dbeaver.model.data.DBDBinaryFormatter;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public class DBValueFormatting {

    private static final DBDBinaryFormatter HEX_FORMATTER = (bytes, offset, length) -> {
        StringBuilder str = new StringBuilder(2 + length * 2).append("0x");
        for (int i = offset; i < offset + length; i++) {
            str.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return str.toString();
    };

    /**
     * Fixed value, and the argument is ignored; the host platform reads the encoding from the
     * connection's or global preferences, falling back to the system default.
     */
    public static String getDefaultBinaryFileEncoding(DBPDataSource dataSource) {
        return "UTF-8";
    }

    /**
     * Always hex here, ignoring the data source; the host platform picks the binary presentation
     * from preferences.
     */
    public static DBDBinaryFormatter getBinaryPresentation(DBPDataSource dataSource) {
        return HEX_FORMATTER;
    }

    public static String getDefaultValueDisplayString(Object value, DBDDisplayFormat format) {
        if (DBUtils.isNullValue(value)) {
            return format == DBDDisplayFormat.UI ? "[NULL]" : (format == DBDDisplayFormat.NATIVE ? "NULL" : "");
        }
        if (value instanceof Number && format != DBDDisplayFormat.UI) {
            return convertNumberToNativeString((Number) value);
        }
        return value.toString();
    }

    public static String convertNumberToNativeString(Number value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    public static Number convertStringToNumber(String text, Class<? extends Number> hintType, DBDDataFormatter formatter) {
        if (text == null || text.isBlank()) {
            return null;
        }
        BigDecimal number;
        try {
            number = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            try {
                Object parsed = formatter.parseValue(text, hintType);
                if (!(parsed instanceof Number)) {
                    throw e;
                }
                number = new BigDecimal(parsed.toString());
            } catch (ParseException pe) {
                throw e;
            }
        }
        if (hintType == Long.class) return number.longValue();
        if (hintType == Integer.class) return number.intValue();
        if (hintType == Short.class) return number.shortValue();
        if (hintType == Byte.class) return number.byteValue();
        if (hintType == Double.class) return number.doubleValue();
        if (hintType == Float.class) return number.floatValue();
        if (hintType == BigInteger.class) return number.toBigInteger();
        return number;
    }
}
