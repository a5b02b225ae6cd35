/* Stand-in for the host platform's org.jkiss.dbeaver.model.sql.SQLDialect. */
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface SQLDialect {

    enum MultiValueInsertMode {
        NOT_SUPPORTED, GROUP_ROWS, PLAIN
    }

    String getDialectName();

    DBPIdentifierCase storesUnquotedCase();

    MultiValueInsertMode getMultiValueInsertMode();

    int getCatalogUsage();

    boolean supportsSubqueries();

    boolean supportsAliasInUpdate();

    boolean supportsNullability();

    String getColumnTypeModifiers(DBSTypedObject column, String typeName, DBPDataKind dataKind);

    String escapeScriptValue(DBSAttributeBase attribute, Object value, String strValue);
}
