/*
 * Plugs the Influx driver into the data source framework. It builds an HTTP or HTTPS base URL from
 * the host, the port and an SSL provider property, and it opens an InfluxDataSource for a
 * container. Initialization does nothing, and the provider returns null instead of a list of
 * connection properties.
 */
package com.renritor.ee.influxdb;

import com.renritor.ee.influxdb.model.InfluxDataSource;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class InfluxDataSourceProvider implements DBPDataSourceProvider {

    private static final Log log = Log.getLog(InfluxDataSourceProvider.class);

    @Override
    public void init(@NotNull DBPPlatform platform) {

    }

    @Override
    public long getFeatures() {
        return 2L;
    }

    @Override
    public DBPPropertyDescriptor[] getConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        return null;
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        // If the SSL provider property is missing, getBoolean falls back to false and plain http
        // is used.
        boolean useSSL = CommonUtils.getBoolean(connectionInfo.getProviderProperty("@dbeaver-influxdb.use.ssl"), false);

        StringBuilder sb = new StringBuilder();
        if (useSSL) {
            sb.append("https");
        } else {
            sb.append("http");
        }
        sb.append("://").append(connectionInfo.getHostName()).append(":").append(connectionInfo.getHostPort()).append("/");

        return sb.toString();
    }

    @NotNull
    @Override
    public DBPDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        // Each call builds a new InfluxDataSource bound to the given container.
        return new InfluxDataSource(monitor, container);
    }

}
