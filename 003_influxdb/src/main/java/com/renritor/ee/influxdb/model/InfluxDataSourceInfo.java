/*
 * Describes an InfluxDB connection's capabilities and versions for the data source. The product
 * version comes from a ping through the data source's main context on every call. Database
 * version, driver name and driver version come from the OSGi bundle named by DRIVER_BUNDLE_NAME.
 * The remaining methods return fixed answers: data is read-only, transactions are unsupported, and
 * result-set limits, scrolling and multiple results are reported as supported.
 */
package com.renritor.ee.influxdb.model;

import java.util.Collection;

import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPTransactionIsolation;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class InfluxDataSourceInfo implements DBPDataSourceInfo {

    private static final Log log = Log.getLog(InfluxDataSourceInfo.class);
    private final InfluxDataSource dataSource;
    public static final String DRIVER_BUNDLE_NAME = "org.jkiss.bundle.influxdb";

    public InfluxDataSourceInfo(InfluxDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public boolean isReadOnlyData() {
        return true;
    }

    @Override
    public boolean isReadOnlyMetaData() {
        return false;
    }

    @Override
    public String getDatabaseProductName() {
        return "InfluxDB";
    }

    @Override
    public String getDatabaseProductVersion() {
        // Each call makes a round trip to the server.
        return dataSource.getDefaultContext(true).getInfluxDB().ping().getVersion();
    }

    private Bundle getDriverBundle()
    {
        // A missing bundle raises IllegalStateException, which reaches callers of
        // getDatabaseVersion, getDriverName and getDriverVersion.
        Bundle pluginBundle = Platform.getBundle(DRIVER_BUNDLE_NAME);
        if (pluginBundle == null) {
            throw new IllegalStateException("Influx driver bundle '" + DRIVER_BUNDLE_NAME + "' not found");
        }
        return pluginBundle;
    }

    @Override
    public Version getDatabaseVersion() {
        // This is the driver bundle's version, not the server's; the server version is
        // getDatabaseProductVersion.
        return getDriverBundle().getVersion();
    }

    @Override
    public String getDriverName() {
        return getDriverBundle().getHeaders().get("Bundle-Name");
    }

    @Override
    public String getDriverVersion() {
        return getDriverBundle().getVersion().toString();
    }

    @Override
    public String getSchemaTerm() {
        return null;
    }

    @Override
    public String getProcedureTerm() {
        return null;
    }

    @Override
    public String getCatalogTerm() {
        // Matches the "Database" term InfluxDataSource returns for databases.
        return "Database";
    }

    @Override
    public boolean supportsTransactions() {
        return false;
    }

    @Override
    public boolean supportsSavepoints() {
        return false;
    }

    @Override
    public boolean supportsReferentialIntegrity() {
        return false;
    }

    @Override
    public boolean supportsIndexes() {
        return true;
    }

    @Override
    public boolean supportsStoredCode() {
        return false;
    }

    @Override
    public Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation() {
        return null;
    }

    @Override
    public boolean supportsBatchUpdates() {
        return false;
    }

    @Override
    public boolean supportsResultSetLimit() {
        return true;
    }

    @Override
    public boolean supportsResultSetScroll() {
        return true;
    }

    @Override
    public boolean isDynamicMetadata() {
        return false;
    }

    @Override
    public boolean supportsMultipleResults() {
        return true;
    }
}
