/* Stand-in for the host platform's data formatter profile: the default number, date, time and timestamp
 * formats of the data viewer. */
package org.jkiss.dbeaver.model.impl.data.formatters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDataFormatterProfile;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DataFormatterProfile implements DBDDataFormatterProfile {

    @Override
    public DBDDataFormatter createFormatter(String typeId, DBSTypedObject type) {
        // Each pattern here is fixed and the type argument is ignored; an unknown id falls back to
        // plain text. The host's profile takes its patterns from its preference store.
        switch (typeId) {
            case "number": return new FormatFormatter(new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.ENGLISH)));
            case "date": return new FormatFormatter(new SimpleDateFormat("yyyy-MM-dd"));
            case "time": return new FormatFormatter(new SimpleDateFormat("HH:mm:ss.SSS"));
            case "timestamp": return new FormatFormatter(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
            default: return DefaultDataFormatter.INSTANCE;
        }
    }

    private static class FormatFormatter implements DBDDataFormatter {
        private final Format format;

        FormatFormatter(Format format) {
            this.format = format;
        }

        @Override
        public synchronized String formatValue(Object value) {
            return value == null ? null : format.format(value);
        }

        @Override
        public synchronized Object parseValue(String value, Class<?> typeHint) throws ParseException {
            return value == null || value.isEmpty() ? null : format.parseObject(value);
        }
    }
}
