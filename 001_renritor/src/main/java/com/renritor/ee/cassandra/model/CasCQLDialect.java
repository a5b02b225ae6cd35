/*
 * Describes CQL to the generic SQL layer through one shared instance. Unquoted identifiers are
 * treated as stored in lower case. Multi-row INSERT, subqueries, aliases in UPDATE and nullability
 * clauses are all switched off. The class changes inherited output in two places: string column
 * types get no modifiers, and UUID and Date values are written into scripts in their own literal
 * forms.
 */
package com.renritor.ee.cassandra.model;

import java.util.Date;
import java.util.UUID;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasCQLDialect extends BasicSQLDialect {

    public static final CasCQLDialect INSTANCE = new CasCQLDialect();

    @NotNull
    @Override
    public String getDialectName() {
        return "CQL";
    }

    @NotNull
    @Override
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.LOWER;
    }

    @NotNull
    @Override
    public SQLDialect.MultiValueInsertMode getMultiValueInsertMode() {
        return SQLDialect.MultiValueInsertMode.NOT_SUPPORTED;
    }

    @Override
    public int getCatalogUsage() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean supportsSubqueries() {
        return false;
    }

    @Override
    public boolean supportsAliasInUpdate() {
        return false;
    }

    @Override
    public boolean supportsNullability() {
        return false;
    }

    @Override
    public String getColumnTypeModifiers(@NotNull DBSTypedObject column, @NotNull String typeName, @NotNull DBPDataKind dataKind) {
        // String columns get null modifiers, so a text column's type name is written without any
        // appended modifier. Every other data kind keeps the base-class result.
        if (dataKind == DBPDataKind.STRING) {
            return null;
        }
        return super.getColumnTypeModifiers(column, typeName, dataKind);
    }

    @NotNull
    @Override
    public String escapeScriptValue(DBSAttributeBase attribute, @NotNull Object value, @NotNull String strValue) {
        // A UUID value is written as its bare string form with no quotes, which CQL reads as a
        // UUID literal.
        if (value instanceof UUID) {
            return strValue;
        } else if (value instanceof Date) {
            return '\'' + strValue + '\'';
        }
        return super.escapeScriptValue(attribute, value, strValue);
    }
}
