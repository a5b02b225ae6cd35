/* Stand-in for the host platform's org.jkiss.dbeaver.model.impl.data.DateTimeCustomValueHandler: date/time
 * values formatted by the formatter of the profile that getFormatterId names. */
package org.jkiss.dbeaver.model.impl.data;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDataFormatterProfile;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class DateTimeCustomValueHandler extends BaseValueHandler {

    private final DBDDataFormatterProfile formatterProfile;
    private final Map<String, DBDDataFormatter> formatters = new HashMap<>();

    protected DateTimeCustomValueHandler(DBDDataFormatterProfile formatterProfile) {
        this.formatterProfile = formatterProfile;
    }

    protected abstract String getFormatterId(DBSTypedObject column);

    protected synchronized DBDDataFormatter getFormatter(DBSTypedObject column) {
        return formatters.computeIfAbsent(getFormatterId(column), id -> formatterProfile.createFormatter(id, column));
    }

    @Override
    public Class<?> getValueObjectType(DBSTypedObject attribute) {
        return Date.class;
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value instanceof Date) {
            return getFormatter(column).formatValue(value);
        }
        return super.getValueDisplayString(column, value, format);
    }
}
