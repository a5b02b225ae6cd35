/* Stand-in for the host platform's org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect (defaults of SQL dialects). */
package org.jkiss.dbeaver.model.impl.sql;

import java.util.UUID;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class BasicSQLDialect implements SQLDialect {

    public BasicSQLDialect() {
    }

    @Override
    public String getDialectName() {
        return "SQL";
    }

    @Override
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.UPPER;
    }

    @Override
    public MultiValueInsertMode getMultiValueInsertMode() {
        return MultiValueInsertMode.NOT_SUPPORTED;
    }

    @Override
    public int getCatalogUsage() {
        return 0;
    }

    @Override
    public boolean supportsSubqueries() {
        return true;
    }

    @Override
    public boolean supportsAliasInUpdate() {
        return false;
    }

    @Override
    public boolean supportsNullability() {
        return true;
    }

    @Override
    public String getColumnTypeModifiers(DBSTypedObject column, String typeName, DBPDataKind dataKind) {
        if (dataKind == DBPDataKind.STRING && column instanceof DBSAttributeBase) {
            // The stub always gives "(255)" for a string attribute, whatever its length, where the
            // platform's dialect takes the length from the column's own maximum length.
            return "(255)";
        }
        return null;
    }

    @Override
    public String escapeScriptValue(DBSAttributeBase attribute, Object value, String strValue) {
        if (value instanceof UUID || value instanceof CharSequence) {
            return '\'' + strValue.replace("'", "''") + '\'';
        }
        return strValue;
    }
}
