// Stand-in for the host platform's SQL text utilities.
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

import org.jkiss.dbeaver.model.data.DBDDataFilter;

import org.jkiss.dbeaver.model.DBPDataSource;

import org.jkiss.dbeaver.model.DBPDataKind;

public class SQLUtils {

    public static SQLDialect getDialectFromDataSource(DBPDataSource dataSource) {
        return dataSource instanceof SQLDataSource ? ((SQLDataSource) dataSource).getSQLDialect() : new BasicSQLDialect();
    }

    /** First word of the query after leading blanks and comments, or null when there is none. */
    public static String getFirstKeyword(SQLDialect dialect, String query) {
        int pos = 0, length = query.length();
        while (pos < length) {
            if (Character.isWhitespace(query.charAt(pos))) {
                pos++;
            } else if (query.startsWith("/*", pos)) {
                int end = query.indexOf("*/", pos + 2);
                pos = end < 0 ? length : end + 2;
            } else if (startsWithAny(query, pos, dialect.getSingleLineComments())) {
                int end = query.indexOf('\n', pos);
                pos = end < 0 ? length : end + 1;
            } else {
                break;
            }
        }
        int start = pos;
        while (pos < length && Character.isLetter(query.charAt(pos))) {
            pos++;
        }
        return pos > start ? query.substring(start, pos) : null;
    }

    private static boolean startsWithAny(String query, int pos, String[] prefixes) {
        for (String prefix : prefixes) {
            if (query.startsWith(prefix, pos)) {
                return true;
            }
        }
        return false;
    }

    public static void appendConditionString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, StringBuilder query, boolean inlineCriteria) {
        // Only the trimmed where text is appended, and dataSource, conditionTable and
        // inlineCriteria are ignored; the host also writes the criteria of the filter's column
        // constraints.
        query.append(filter.getWhere().trim());
    }

    public static void appendOrderString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, StringBuilder query) {
        // Only the trimmed order text is appended, while the host also writes the filter's column
        // orderings.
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
