/* Stand-in for the host platform's org.jkiss.dbeaver.model.data.DBDDataFormatter. */
package org.jkiss.dbeaver.model.data;

import java.text.ParseException;

public interface DBDDataFormatter {

    String formatValue(Object value);

    Object parseValue(String value, Class<?> typeHint) throws ParseException;
}
