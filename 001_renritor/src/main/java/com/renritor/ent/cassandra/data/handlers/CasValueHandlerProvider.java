/*
 * Chooses the value handler for a Cassandra column from its driver type name. The name comes from
 * the driver DataType when the column is a CasTypedObject, and otherwise from parsing the column's
 * type name. The switch then maps that name to a handler: the number and date/time handlers are
 * built on each call from the preferences' formatter profile, and the rest are shared singletons.
 */
package com.renritor.ent.cassandra.data.handlers;

import com.datastax.driver.core.DataType;
import com.renritor.ent.cassandra.model.CasTypedObject;

import java.util.Locale;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDPreferences;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasValueHandlerProvider implements DBDValueHandlerProvider {

    private static final Log log = Log.getLog(CasValueHandlerProvider.class);

    @Nullable
    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDPreferences preferences, DBSTypedObject typedObject) {
        DataType.Name typeName;
        if (typedObject instanceof CasTypedObject) {
            typeName = ((CasTypedObject)typedObject).getCasDataType().getName();
        } else {
            try {
                // Locale.ENGLISH keeps upper-casing the same under every default locale, so
                // "bigint" becomes BIGINT; an unknown name makes valueOf throw, which leads to the
                // content handler.
                typeName = DataType.Name.valueOf(typedObject.getTypeName().toUpperCase(Locale.ENGLISH));
            } catch (Exception e) {
                log.debug("Unknown Cassandra data type: " + typedObject.getTypeName());
                return CasContentValueHandler.INSTANCE;
            }
        }

        switch (typeName) {
            case ASCII:
            case TEXT:
            case VARCHAR:
                return CasStringValueHandler.INSTANCE;
            case BIGINT:
            case COUNTER:
            case DECIMAL:
            case DOUBLE:
            case FLOAT:
            case INT:
            case VARINT:
            case SMALLINT:
            case TINYINT:
                // The number handler also receives the column and its exact type name, so a new
                // one is created for each request.
                return new CasNumberValueHandler(typedObject, typeName, preferences.getDataFormatterProfile());
            case BOOLEAN:
                return CasBooleanValueHandler.INSTANCE;
            case TIMESTAMP:
            case DATE:
            case TIME:
                return new CasTimestampValueHandler(preferences.getDataFormatterProfile());
            case UUID:
            case TIMEUUID:
                return CasUUIDValueHandler.INSTANCE;
            case INET:
                return CasInetValueHandler.INSTANCE;
            case LIST:
                return CasListValueHandler.INSTANCE;
            case MAP:
                return CasMapValueHandler.INSTANCE;
            case SET:
                return CasSetValueHandler.INSTANCE;
            // UDT values share the map handler rather than having a handler of their own.
            case UDT:
                return CasMapValueHandler.INSTANCE;
            // Any driver type name not listed above ends with the generic content handler.
            default:
                return CasContentValueHandler.INSTANCE;
        }
    }

}
