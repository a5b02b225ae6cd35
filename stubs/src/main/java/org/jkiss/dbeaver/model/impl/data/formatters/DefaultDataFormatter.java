/* Stand-in for the host platform's org.jkiss.dbeaver.model.impl.data.formatters.DefaultDataFormatter (plain text). */
package org.jkiss.dbeaver.model.impl.data.formatters;

import org.jkiss.dbeaver.model.data.DBDDataFormatter;

public class DefaultDataFormatter implements DBDDataFormatter {

    public static final DefaultDataFormatter INSTANCE = new DefaultDataFormatter();

    @Override
    public String formatValue(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    public Object parseValue(String value, Class<?> typeHint) {
        return value;
    }
}
