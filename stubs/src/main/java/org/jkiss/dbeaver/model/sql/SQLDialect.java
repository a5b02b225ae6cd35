// Stand-in for the host platform's SQL dialect (org.jkiss.dbeaver.model.sql.SQLDialect).
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Comment markers, struct separator and identifier quotes get fixed defaults here, the values of
 * the host's basic dialect.
 */
public interface SQLDialect {
    String getDialectName();

    default String[] getSingleLineComments() {
        return new String[] {"--"};
    }

    default String getStructSeparator() {
        return ".";
    }

    default String[][] getIdentifierQuoteStrings() {
        return new String[][] {{"\"", "\""}};
    }
    enum MultiValueInsertMode {
        NOT_SUPPORTED, GROUP_ROWS, PLAIN
    }

    DBPIdentifierCase storesUnquotedCase();

    MultiValueInsertMode getMultiValueInsertMode();

    int getCatalogUsage();

    boolean supportsSubqueries();

    boolean supportsAliasInUpdate();

    boolean supportsNullability();

    String getColumnTypeModifiers(DBSTypedObject column, String typeName, DBPDataKind dataKind);

    String escapeScriptValue(DBSAttributeBase attribute, Object value, String strValue);
}
