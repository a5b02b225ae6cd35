/*
 * Gives every Influx typed object, whatever its type, the platform's default value handler, so no
 * Influx-specific value conversion is applied.
 */
package com.renritor.ee.influxdb.data.handlers;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDPreferences;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.impl.data.DefaultValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class InfluxValueHandlerProvider implements DBDValueHandlerProvider {

    @Nullable
    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDPreferences preferences, DBSTypedObject typedObject) {
        // The data source, preferences and type are not consulted, and the same shared singleton
        // is returned on every call, never null.
        return DefaultValueHandler.INSTANCE;
    }

}
