/* Stand-in for the host platform's org.jkiss.dbeaver.model.sql.SQLUtils. */
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class SQLUtils {

    public static void appendConditionString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, StringBuilder query, boolean inlineCriteria) {
        query.append(filter.getWhere().trim());
    }

    public static void appendOrderString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, StringBuilder query) {
        query.append(filter.getOrder().trim());
    }

    public static void appendValue(StringBuilder buffer, DBSTypedObject type, String value) {
        DBPDataKind kind = type.getDataKind();
        if (kind == DBPDataKind.NUMERIC || kind == DBPDataKind.BOOLEAN) {
            buffer.append(value);
        } else {
            buffer.append('\'').append(value.replace("'", "''")).append('\'');
        }
    }
}
