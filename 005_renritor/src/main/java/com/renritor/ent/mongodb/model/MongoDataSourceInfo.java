/*
 * Reports MongoDB's product and driver names and a fixed set of capability flags. The product
 * version is fetched lazily: the first call runs buildInfo on the "local" database through the
 * given client and caches the "version" field. A failure there is logged, and the driver bundle's
 * version is cached instead. The driver version comes from the OSGi bundle, and that lookup throws
 * when the bundle is missing.
 */
package com.renritor.ent.mongodb.model;

import com.mongodb.MongoClient;

import java.util.Collection;

import org.bson.Document;
import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPTransactionIsolation;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class MongoDataSourceInfo implements DBPDataSourceInfo {

    private static final Log log = Log.getLog(MongoDataSourceInfo.class);

    private final MongoClient client;
    private String databaseVersion;

    public MongoDataSourceInfo(MongoClient client)
    {
        this.client = client;
    }

    @Override
    public boolean isReadOnlyData()
    {
        return false;
    }

    @Override
    public boolean isReadOnlyMetaData()
    {
        return false;
    }

    @Override
    public String getDatabaseProductName() {
        return "MongoDB";
    }

    @Override
    public String getDatabaseProductVersion() {
        // Once set, by the server answer or by the fallback, the value is reused and no further
        // queries are made. A non-String "version" field fails the cast inside the try, so it also
        // leads to the fallback.
        if (databaseVersion == null) {
            try {
                Document buildInfo = client.getDatabase("local").runCommand(new Document("buildInfo", 1));
                databaseVersion = (String) buildInfo.get("version");
            } catch (Exception e) {
                log.warn("Error getting build info", e);
            }
            if (databaseVersion == null) {
                databaseVersion = getDriverVersion();
            }
        }
        return databaseVersion;
    }

    @Override
    public Version getDatabaseVersion() {
        // Parses the cached version string again on each call.
        return new Version(getDatabaseProductVersion());
    }

    @Override
    public String getDriverName() {
        return "MongoDB Java Driver";
    }

    @Override
    public String getDriverVersion() {
        return getDriverBundle().getVersion().toString();
    }

    private Bundle getDriverBundle() {
        // The bundle is located by its symbolic name, and a null result is turned into an
        // exception rather than returned.
        Bundle bundle = Platform.getBundle("org.mongodb.mongo-java-driver");
        if (bundle == null) {
            throw new IllegalStateException("Mongo driver bundle 'org.mongodb.mongo-java-driver' not found");
        }
        return bundle;
    }

    @Override
    public String getSchemaTerm() {
        return null;
    }

    @Override
    public String getProcedureTerm() {
        return null;
    }

    /**
     * Catalogs are labelled "Database", and no schema or procedure term is given.
     */
    @Override
    public String getCatalogTerm() {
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
        return true;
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
        return false;
    }

    @Override
    public boolean supportsResultSetScroll() {
        return false;
    }

    @Override
    public boolean isDynamicMetadata() {
        return true;
    }

    @Override
    public boolean supportsMultipleResults() {
        return false;
    }
}
