/*
 * Wraps a MongoDB server as a data source that has a main connection, a cached list of databases,
 * a fixed table of nine value types and a selected default database. The constructor stores the
 * container, takes the configured database name as the selection, fills the type table, connects
 * the main execution context and reads the server version from its build info. initialize must
 * then run to load the database list and create the info object, and refreshObject repeats that
 * after clearing the cache. createClient turns the connection settings into a driver client. Type
 * lookups by ID rely on the table's order.
 */
package com.renritor.ent.mongodb.model;

import com.renritor.ent.mongodb.MongoUtils;
import com.renritor.ent.mongodb.exec.MongoExecutionContext;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.MongoSocketException;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bson.Document;
import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPDataTypeProvider;
import org.jkiss.dbeaver.model.DBPErrorAssistant;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBPTermProvider;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.BasicObjectCache;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDataSource;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.DBSObjectSelector;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;
import org.jkiss.utils.CommonUtils;
import org.osgi.framework.Version;

public class MongoDataSource implements DBPDataSource, SQLDataSource, DBSInstance, DBSObject, DBSObjectSelector, DBSObjectContainer, DBPRefreshableObject, DBPTermProvider, DBPDataTypeProvider, DBPErrorAssistant, IAdaptable {

    private static final Log log = Log.getLog(MongoDataSource.class);

    private DBPDataSourceContainer container;
    private MongoExecutionContext executionContext;
    private Version serverVersion;

    private String selectedDatabase;
    private DatabaseCache databaseCache = new DatabaseCache();

    private MongoDataSourceInfo info;
    private List<MGDataType> dataTypes = new ArrayList<>();

    /**
     * Loads database names from the main client and falls back to one entry, the configured
     * database name, if listing throws for any reason. It reads the outer executionContext, so it
     * only works after the constructor has connected. The fallback dereferences dataSource, so
     * callers must pass the owning data source, as initialize does.
     */
    class DatabaseCache extends BasicObjectCache<MongoDataSource, MGDatabase> {
        @NotNull
        @Override
        public List<MGDatabase> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable MongoDataSource dataSource) throws DBException {
            // Loads from the server only while the cache is not fully cached; otherwise the stored
            // list is returned without contacting the server.
            if (!isFullyCached()) {
                List<MGDatabase> databaseList = new ArrayList<>();
                try {
                    Iterable<String> databaseNames = executionContext.getClient().listDatabaseNames();
                    for (String dbName : databaseNames) {
                        MGDatabase db = new MGDatabase(dataSource, dbName);
                        databaseList.add(db);
                    }
                } catch (Exception e) {
                    // Database list can't be read. Then just use the configured one.
                    assert dataSource != null;
                    databaseList.add(new MGDatabase(dataSource, dataSource.getContainer().getConnectionConfiguration().getDatabaseName()));
                }
                setCache(databaseList);
            }
            return getCachedObjects();
        }
    }

    public MongoDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container)
        throws DBException
    {
        this.container = container;

        DBPConnectionConfiguration connectionInfo = getContainer().getConnectionConfiguration();
        this.selectedDatabase = connectionInfo.getDatabaseName();

        // Initialize type map
        dataTypes.add(new MGDataType(this, 1, "ObjectId", "objectId"));
        dataTypes.add(new MGDataType(this, 2, "Document", "document"));
        dataTypes.add(new MGDataType(this, 3, "String", "string"));
        dataTypes.add(new MGDataType(this, 4, "Number", "number"));
        dataTypes.add(new MGDataType(this, 5, "Boolean", "boolean"));
        dataTypes.add(new MGDataType(this, 6, "Timestamp", "date"));
        dataTypes.add(new MGDataType(this, 7, "Binary", "byte[]"));
        dataTypes.add(new MGDataType(this, 8, "List", "array"));
        dataTypes.add(new MGDataType(this, 9, "Object", "object"));

        // The type table and container are set before connecting, so the context can use them
        // during connect.
        this.executionContext = new MongoExecutionContext(this, "Main Mongo Connection");
        this.executionContext.connect(monitor);

        Document buildInfo = executionContext.getBuildInfo();
        // A missing or unparsable version leaves serverVersion null. The parse error is only
        // logged, and isServerVersionAtLeast then answers false for every request.
        Object version = buildInfo.get("version");
        if (version != null) {
            try {
                this.serverVersion = new Version(CommonUtils.toString(version));
            } catch (Exception e) {
                log.debug("Can't extract Mongo server version", e);
            }
        }
    }

    public Version getServerVersion() {
        return serverVersion;
    }

    /**
     * Compares the major part first and the minor part only when the majors are equal. With server
     * 3.6, (3,4) gives true, (3,8) gives false, (4,0) gives false and (2,9) gives true. With
     * server 4.0, (3,6) passes because neither check fails.
     */
    public boolean isServerVersionAtLeast(int major, int minor) {
        if (this.serverVersion == null) {
            return false;
        }
        if (this.serverVersion.getMajor() < major) {
            return false;
        }
        if (this.serverVersion.getMajor() == major && this.serverVersion.getMinor() < minor) {
            return false;
        }
        return true;
    }

    public MongoExecutionContext getExecutionContext()
    {
        return executionContext;
    }

    ///////////////////////////////////////
    // Databases

    public DatabaseCache getDatabaseCache()
    {
        return databaseCache;
    }

    /**
     * Returns only what the cache already holds and triggers no loading, so it stays empty until
     * initialize has filled the cache.
     */
    @Association
    public Collection<MGDatabase> getDatabases()
    {
        return databaseCache.getCachedObjects();
    }

    public MGDatabase getDatabase(String name)
    {
        return databaseCache.getCachedObject(name);
    }

    @Nullable
    @Override
    public String getDescription()
    {
        return null;
    }

    @Nullable
    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @NotNull
    @Override
    public MongoDataSource getDataSource()
    {
        return this;
    }

    @NotNull
    @Override
    public DBPDataSourceContainer getContainer()
    {
        return container;
    }

    /**
     * info is assigned only in initialize, so this returns null before initialize has run.
     */
    @NotNull
    @Override
    public DBPDataSourceInfo getInfo()
    {
        return info;
    }

    @Override
    public Object getDataSourceFeature(String featureId)
    {
        return null;
    }

    ////////////////////////////////////////////
    // Connection

    @NotNull
    @Override
    public DBCExecutionContext getDefaultContext(boolean meta)
    {
        return executionContext;
    }

    @NotNull
    @Override
    public DBCExecutionContext[] getAllContexts()
    {
        return new DBCExecutionContext[] { executionContext };
    }

    /**
     * Builds the address list, the credentials and the client options from the actual connection
     * configuration, then creates the client. Every failure, including a bad main port, is wrapped
     * in a DBException that names the host.
     */
    public MongoClient createClient()
            throws DBException
    {
        DBPConnectionConfiguration connectionInfo = getContainer().getActualConnectionConfiguration();
        String hostName = connectionInfo.getHostName();
        String hostPort = connectionInfo.getHostPort();
        String databaseName = getSelectedDatabase();

        try {
            ServerAddress addr = new ServerAddress(hostName, Integer.parseInt(hostPort));
            List<ServerAddress> seeds = new ArrayList<>();
            seeds.add(addr);

            // Reads seed0, seed1 and so on until the first missing key, so numbering must be
            // contiguous. With seed0 and seed1 set and seed2 absent, the list holds three
            // addresses, the main host first. If only seed0 and seed2 are set, seed2 is never
            // read. A seed with a non-numeric port is logged and skipped.
            for (int i = 0; ; i++) {
                String seedString = connectionInfo.getProviderProperty("seed" + i);
                if (seedString == null) {
                    break;
                }
                String[] seedTokens = MongoUtils.extractSeedInfo(seedString);
                try {
                    ServerAddress sa = new ServerAddress(
                        seedTokens[0],
                        Integer.parseInt(seedTokens[1]));
                    seeds.add(sa);
                } catch (NumberFormatException e) {
                    log.warn(e);
                }
            }

            // One mechanism applies to every credential. When it is absent it becomes "NONE", and
            // then no credentials are added at all.
            String mechanism = connectionInfo.getProviderProperty("@dbeaver-mongo-cred-mechanism@");
            if (mechanism == null) {
                mechanism = "NONE";
            }

            List<MongoCredential> credentials = new ArrayList<>();

            // Auth entries are read by the same contiguous-index scheme, with each entry split
            // into user name, user database and password.
            for (int i = 0; ; i++) {
                String authProperty = connectionInfo.getProviderProperty("@dbeaver-auth@" + i);
                if (authProperty == null) {
                    break;
                }
                String[] authTokens = MongoUtils.extractAuthInfo(authProperty);
                String userName = authTokens[0];
                String userDB = authTokens[1];
                String userPassword = authTokens[2];
                // Entries with an empty user name are skipped. Under "NONE" the loop still walks
                // every entry but adds nothing.
                if (CommonUtils.isEmpty(userName) || "NONE".equals(mechanism)) {
                    continue;
                }

                // An empty password is passed as null. GSSAPI and X.509 take only the user name. A
                // mechanism that matches none of the branches leaves cred null, so that entry is
                // dropped.
                MongoCredential cred = null;
                if (mechanism.equals(MongoCredential.PLAIN_MECHANISM)) {
                    cred = MongoCredential.createPlainCredential(userName, userDB, CommonUtils.isEmpty(userPassword) ? null : userPassword.toCharArray());
                } else if (mechanism.equals(MongoCredential.GSSAPI_MECHANISM)) {
                    cred = MongoCredential.createGSSAPICredential(userName);
                } else if (mechanism.equals(MongoCredential.MONGODB_CR_MECHANISM)) {
                    cred = MongoCredential.createMongoCRCredential(userName, userDB, CommonUtils.isEmpty(userPassword) ? null : userPassword.toCharArray());
                } else if (mechanism.equals(MongoCredential.SCRAM_SHA_1_MECHANISM)) {
                    cred = MongoCredential.createScramSha1Credential(userName, userDB, CommonUtils.isEmpty(userPassword) ? null : userPassword.toCharArray());
                } else if (mechanism.equals(MongoCredential.MONGODB_X509_MECHANISM)) {
                    cred = MongoCredential.createMongoX509Credential(userName);
                }
                if (cred != null) {
                    credentials.add(cred);
                }
            }

            MongoClientOptions.Builder builder = MongoClientOptions.builder();
            // The client description is set to the application name unless the container's
            // preference disables sending it.
            if (!getContainer().getPreferenceStore().getBoolean("database.meta.client.name.disable")) {
                builder.description(DBUtils.getClientApplicationName(getDataSource().getContainer(), null));
            }

            // Each option is set only when its property is present, so the driver's own default
            // applies otherwise.
            if (connectionInfo.getProperty("connectTimeout") != null) {
                builder.connectTimeout(CommonUtils.toInt(connectionInfo.getProperty("connectTimeout")));
            }
            if (connectionInfo.getProperty("socketTimeout") != null) {
                builder.socketTimeout(CommonUtils.toInt(connectionInfo.getProperty("socketTimeout")));
            }
            if (connectionInfo.getProperty("socketKeepAlive") != null) {
                builder.socketKeepAlive(CommonUtils.toBoolean(connectionInfo.getProperty("socketKeepAlive")));
            }
            if (connectionInfo.getProperty("maxConnectionIdleTime") != null) {
                builder.maxConnectionIdleTime(CommonUtils.toInt(connectionInfo.getProperty("maxConnectionIdleTime")));
            }
            if (connectionInfo.getProperty("maxConnectionLifeTime") != null) {
                builder.maxConnectionLifeTime(CommonUtils.toInt(connectionInfo.getProperty("maxConnectionLifeTime")));
            }
            if (connectionInfo.getProperty("maxWaitTime") != null) {
                builder.maxWaitTime(CommonUtils.toInt(connectionInfo.getProperty("maxWaitTime")));
            }

            if (connectionInfo.getProperty("heartbeatConnectTimeout") != null) {
                builder.heartbeatConnectTimeout(CommonUtils.toInt(connectionInfo.getProperty("heartbeatConnectTimeout")));
            }
            if (connectionInfo.getProperty("heartbeatSocketTimeout") != null) {
                builder.heartbeatSocketTimeout(CommonUtils.toInt(connectionInfo.getProperty("heartbeatSocketTimeout")));
            }
            if (connectionInfo.getProperty("heartbeatFrequency") != null) {
                builder.heartbeatFrequency(CommonUtils.toInt(connectionInfo.getProperty("heartbeatFrequency")));
            }
            // Unlike the options above, the replica set name is read from the provider properties,
            // and an empty value is ignored.
            String replicaSet = CommonUtils.toString(connectionInfo.getProviderProperty("replicaSet"), null);
            if (!CommonUtils.isEmpty(replicaSet)) {
                builder.requiredReplicaSetName(replicaSet);
            }
            boolean singleNode = CommonUtils.toBoolean(connectionInfo.getProperty("singleNodeMode"));

            if (connectionInfo.getProperty("sslEnabled") != null) {
                builder.sslEnabled(CommonUtils.toBoolean(connectionInfo.getProperty("sslEnabled")));
            }
            if (connectionInfo.getProperty("sslInvalidHostNameAllowed") != null) {
                builder.sslInvalidHostNameAllowed(CommonUtils.toBoolean(connectionInfo.getProperty("sslInvalidHostNameAllowed")));
            }

            // Connect to the configured host and seed addresses (only the first one in single node mode)
            if (singleNode) {
                return new MongoClient(seeds.get(0), credentials, builder.build());
            }
            return new MongoClient(seeds, credentials, builder.build());
        } catch (Throwable e) {
            throw new DBException("Error connecting to Mongo instance [" + hostName + "]", e);
        }
    }

    @NotNull
    @Override
    public DBCExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose) throws DBException
    {
        // Each call connects a new, separate context named after the purpose. getAllContexts does
        // not list it.
        MongoExecutionContext context = new MongoExecutionContext(this, purpose);
        context.connect(monitor);
        return context;
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor)
        throws DBException
    {
        // The database list is loaded first, then the info object is built on the main client. Any
        // exception from either step is wrapped.
        try {
            databaseCache.getAllObjects(monitor, this);

            this.info = new MongoDataSourceInfo(executionContext.getClient());
        } catch (Exception e) {
            throw new DBException("Error initializing MongoDB context", e); //$NON-NLS-1$
        }
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor)
        throws DBException
    {
        // Clearing first forces getAllObjects to query the server again. initialize also replaces
        // info, so its cached product version is looked up again.
        this.databaseCache.clearCache();
        this.initialize(monitor);
        return this;
    }

    @Override
    public boolean supportsDefaultChange()
    {
        return true;
    }

    public String getSelectedDatabase()
    {
        return selectedDatabase;
    }

    @Override
    public MGDatabase getDefaultObject()
    {
        // Looks the selected name up in the cache only, so it can find nothing when that name is
        // not cached. setDefaultObject checks for this.
        return getDatabase(selectedDatabase);
    }

    @Override
    public void setDefaultObject(@NotNull DBRProgressMonitor monitor, @NotNull DBSObject object) throws DBException {
        // The previous default is captured before the name changes, so the deselect event goes to
        // the old database and the select event to the new object. The select event fires even
        // when setActiveEntityName ignored the object.
        MGDatabase oldSelectedEntity = getDefaultObject();
        setActiveEntityName(object);
        if (oldSelectedEntity != null) {
            DBUtils.fireObjectSelect(oldSelectedEntity, false);
        }
        DBUtils.fireObjectSelect(object, true);
    }

    @Override
    public boolean refreshDefaultObject(@NotNull DBCSession session) throws DBException {
        return false;
    }

    void setActiveEntityName(DBSObject entity)
        throws DBException
    {
        // Only a database changes the selection. Any other object leaves selectedDatabase as it
        // was.
        if (entity instanceof MGDatabase) {
            this.selectedDatabase = entity.getName();
        }
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        // No structure assistant is offered. Each request for a session manager builds a new
        // MGOperationManager.
        if (adapter == DBSStructureAssistant.class) {
            return null;
        }
        if (adapter == DBAServerSessionManager.class) {
            return adapter.cast(new MGOperationManager(this));
        }
        return null;
    }

    @Override
    public String getObjectTypeTerm(String path, String objectType, boolean plural)
    {
        String term = null;
        if ("cluster".equals(objectType)) {
            term = "Cluster";
        } else if ("keypace".equals(objectType)) {
            term = "Keyspace";
        }
        if (term != null && plural) {
            term += "s";
        }
        return term;
    }

    @Nullable
    @Override
    public DBSInstance getDefaultInstance() {
        return this;
    }

    @Nullable
    @Override
    public Collection<? extends DBSInstance> getAvailableInstances() {
        return Collections.singletonList(this);
    }

    @Override
    public void shutdown(DBRProgressMonitor monitor) {
        // Closes only the main context while holding this object's lock. Isolated contexts are not
        // tracked here.
        synchronized (this) {
            executionContext.close();
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Naming

    @NotNull
    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public SQLDialect getSQLDialect()
    {
        return MongoSQLDialect.INSTANCE;
    }

    @Nullable
    @Override
    public Collection<? extends DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return getDatabases();
    }

    @Nullable
    @Override
    public DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        return getDatabase(childName);
    }

    @Nullable
    @Override
    public Class<? extends DBSObject> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException {
        return MGDatabase.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {

    }

    @NotNull
    @Override
    public DBPDataKind resolveDataKind(@NotNull String typeName, int typeID)
    {
        // typeName is ignored; only the ID counts. ID 9 and any unknown ID both give OBJECT.
        switch (typeID) {
            case 1: return DBPDataKind.ROWID;
            case 2: return DBPDataKind.DOCUMENT;
            case 3: return DBPDataKind.STRING;
            case 4: return DBPDataKind.NUMERIC;
            case 5: return DBPDataKind.BOOLEAN;
            case 6: return DBPDataKind.DATETIME;
            case 7: return DBPDataKind.BINARY;
            case 8: return DBPDataKind.ARRAY;
            default: return DBPDataKind.OBJECT;
        }
    }

    @Nullable
    @Override
    public MGDataType resolveDataType(@NotNull DBRProgressMonitor monitor, @NotNull String typeFullName) throws DBException {
        // Looks the type up by display name and refuses Document (ID 2). "String" returns type 3,
        // while "Document" and unknown names return null.
        MGDataType dataType = getLocalDataType(typeFullName);
        if (dataType == null || dataType.getTypeID() == 2) {
            return null;
        }
        return dataType;
    }

    @NotNull
    @Override
    public Collection<MGDataType> getLocalDataTypes() {
        return dataTypes;
    }

    @Nullable
    @Override
    public MGDataType getLocalDataType(String typeName)
    {
        // Matches names exactly and case-sensitively, returning the first match in list order.
        for (MGDataType type : dataTypes) {
            if (type.getName().equals(typeName)) {
                return type;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public DBSDataType getLocalDataType(int typeID)
    {
        for (MGDataType type : dataTypes) {
            if (type.getTypeID() == typeID) {
                return type;
            }
        }
        return null;
    }

    public MGDataType getDataTypeByJS(String typeName)
    {
        // Matches on the JS name, so "date" gives Timestamp and "array" gives List. An unknown or
        // null name falls back to ID 9, Object.
        for (MGDataType type : dataTypes) {
            if (type.getJsName().equals(typeName)) {
                return type;
            }
        }
        // Return OBJECT
        return getDataType(9);
    }

    public MGDataType getDataType(int valueType)
    {
        // Valid only for 1 to 9. Other values make List.get throw IndexOutOfBoundsException: 0
        // reads index -1, and 10 reads index 9.
        return dataTypes.get(valueType - 1);
    }

    @Nullable
    @Override
    public String getDefaultDataTypeName(@NotNull DBPDataKind dataKind)
    {
        // Gives the same name whatever the data kind.
        return "String";
    }

    @Override
    public DBPErrorAssistant.ErrorType discoverErrorType(@NotNull Throwable error)
    {
        // Only the direct cause is checked. A MongoSocketException passed in as the error itself,
        // or nested deeper, is reported as NORMAL.
        if (error.getCause() instanceof MongoSocketException) {
            return ErrorType.CONNECTION_LOST;
        }
        return ErrorType.NORMAL;
    }

    @Nullable
    @Override
    public ErrorPosition[] getErrorPosition(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionContext context, @NotNull String query, @NotNull Throwable error)
    {
        return null;
    }

}
