/*
 * Data source model for one InfluxDB connection. The constructor creates one data type per
 * InfluxDataType.TypeName and connects a main execution context, which serves both metadata and
 * data requests. initialize() then reads the default database name from the connection
 * configuration, creates the info object and loads the database list with SHOW DATABASES.
 * Databases are the children, and the default object is matched by name. Users are loaded on
 * demand through UserCache with SHOW USERS. Extra isolated contexts can be opened. allContexts
 * changes only through addExecutionContext and removeExecutionContext.
 */
package com.renritor.ee.influxdb.model;

import com.renritor.ee.influxdb.InfluxUtils;
import com.renritor.ee.influxdb.exec.InfluxExecutionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.influxdb.dto.Query;
import org.influxdb.dto.QueryResult;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPDataTypeProvider;
import org.jkiss.dbeaver.model.DBPTermProvider;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.AbstractObjectCache;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDataSource;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.DBSObjectSelector;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;
import org.jkiss.utils.CommonUtils;

public class InfluxDataSource implements DBPDataSource, DBSInstance, SQLDataSource, DBSObjectContainer, DBSObject, DBSObjectSelector, DBPDataTypeProvider, DBPTermProvider, IAdaptable {

    @NotNull
    private final DBPDataSourceContainer container;

    /**
     * Null until initialize() runs; getDatabases and getChildren return it as-is, so they give
     * null before that.
     */
    private List<InfluxDatabase> databases;
    /**
     * Starts as the configured database name and is replaced by setDefaultObject; may be null or
     * empty.
     */
    private String defaultDatabase;

    private InfluxDataSourceInfo info;
    @NotNull
    private InfluxExecutionContext executionContext;

    /**
     * Builds the whole user list in one pass when the cache is not fully loaded, sorts it by name
     * and stores it with setCache; getObject then searches that list by name.
     */
    class UserCache extends AbstractObjectCache<InfluxDataSource, InfluxUser> {
        @NotNull
        @Override
        public List<InfluxUser> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable InfluxDataSource owner) throws DBException {
            if (!isFullyCached()) {
                List<InfluxUser> users = new ArrayList<>();
                // The query runs with a null database, through the default context of the owner
                // passed in.
                QueryResult result = owner.getDefaultContext(true).getInfluxDB().query(new Query("SHOW USERS", null));
                for (QueryResult.Result res : result.getResults()) {
                    for (QueryResult.Series series : CommonUtils.safeList(res.getSeries())) {
                        for (List row : CommonUtils.safeList(series.getValues())) {
                            // Values are looked up by column name ("user", "admin") rather than by
                            // position, so column order in the response does not matter.
                            String userName = CommonUtils.toString(InfluxUtils.getResultValue(series, row, "user"));
                            boolean isAdmin = CommonUtils.toBoolean(InfluxUtils.getResultValue(series, row, "admin"));
                            users.add(new InfluxUser(owner, userName, isAdmin));
                        }
                    }
                }
                users.sort(DBUtils.nameComparator());
                setCache(users);
            }
            return getCachedObjects();
        }

        @Override
        public InfluxUser getObject(@NotNull DBRProgressMonitor monitor, @Nullable InfluxDataSource owner, @NotNull String name) throws DBException {
            return DBUtils.findObject(getAllObjects(monitor, owner), name);
        }
    }

    /**
     * The main context created in the constructor is not added here; getAllContexts returns a
     * fresh array copy of this list.
     */
    private @NotNull List<InfluxExecutionContext> allContexts = new ArrayList<>();

    private final List<InfluxDataType> dataTypes = new ArrayList<>();

    private final UserCache userCache = new UserCache();

    public InfluxDataSource(DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBCException {
        this.container = container;

        // Types follow the enum's order, and the lookups below return the first match in this
        // list.
        for (InfluxDataType.TypeName typeName : InfluxDataType.TypeName.values()) {
            dataTypes.add(new InfluxDataType(this, typeName));
        }
        this.executionContext = new InfluxExecutionContext(this, "Main Influx Connection");

        // Connecting in the constructor means the main context is live before initialize() queries
        // through it; a failure here aborts construction.
        executionContext.connect(monitor);
    }

    @Override
    public SQLDialect getSQLDialect() {
        return InfluxSQLDialect.INSTANCE;
    }

    @NotNull
    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @NotNull
    @Override
    public DBPDataSourceInfo getInfo() {
        return info;
    }

    @Nullable
    @Override
    public Object getDataSourceFeature(String featureId) {
        return null;
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor) throws DBException {
        // The configured name is read before the query below, which passes it as the database when
        // it is non-empty and null otherwise.
        this.defaultDatabase = getContainer().getActualConnectionConfiguration().getDatabaseName();

        this.info = new InfluxDataSourceInfo(this);

        this.databases = new ArrayList<>();
        QueryResult result = getDefaultContext(true).getInfluxDB().query(new Query("SHOW DATABASES", CommonUtils.isEmpty(defaultDatabase) ? null : defaultDatabase));
        for (QueryResult.Result res : result.getResults()) {
            // Any result carrying an error aborts initialize, leaving whatever databases were
            // already added from earlier results in the list.
            if (res.getError() != null) {
                throw new DBException(res.getError());
            }
            // A result without series or values (no databases) adds nothing.
            if (CommonUtils.isEmpty(res.getSeries()) || res.getSeries().get(0).getValues() == null) {
                continue;
            }
            for (List row : res.getSeries().get(0).getValues()) {
                // The first column of each row is taken as the database name.
                Object dbName = row.get(0);
                databases.add(new InfluxDatabase(this, CommonUtils.toString(dbName)));
            }
        }
        databases.sort(DBUtils.nameComparator());
    }

    @NotNull
    @Override
    public InfluxExecutionContext getDefaultContext(boolean meta) {
        // The meta flag is ignored: metadata and data share the single main context.
        return executionContext;
    }

    @NotNull
    @Override
    public InfluxExecutionContext[] getAllContexts() {
        return allContexts.toArray(new InfluxExecutionContext[allContexts.size()]);
    }

    @NotNull
    @Override
    public InfluxExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose) throws DBException {
        InfluxExecutionContext context = new InfluxExecutionContext(this, purpose);
        // The new context is connected here but not added to allContexts by this method.
        context.connect(monitor);
        return context;
    }

    public void addExecutionContext(InfluxExecutionContext context) {
        allContexts.add(context);
    }
    public void removeExecutionContext(InfluxExecutionContext context) {
        allContexts.remove(context);
    }

    @Override
    public <T> T getAdapter(Class<T> adapterType) {
        if (adapterType == DBSStructureAssistant.class) {
            // Every request builds a new InfluxStructureAssistant; any other adapter type yields
            // null.
            return adapterType.cast(new InfluxStructureAssistant(this));
        }
        return null;
    }

    //////////////////////////////////////////////////////////////////
    // Terms

    @Override
    public String getObjectTypeTerm(String path, String termId, boolean multiple) {
        String term = null;
        if ("database".equals(termId)) {
            term = "Database";
        } else if ("measurement".equals(termId)) {
            term = "Measurement";
        }
        // "measurement" with multiple true gives "Measurements"; unknown term ids return null
        // whether plural or not.
        if (term != null && multiple) {
            term += "s";
        }
        return term;
    }

    @Override
    public DBSInstance getDefaultInstance() {
        return this;
    }

    @Override
    public Collection<? extends DBSInstance> getAvailableInstances() {
        return Collections.singletonList(this);
    }

    @Override
    public void shutdown(DBRProgressMonitor monitor) {
        // Only the main context is closed here, under this object's lock.
        synchronized (this) {
            executionContext.close();
        }
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @NotNull
    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Association
    public List<InfluxDatabase> getDatabases() {
        return databases;
    }

    @Override
    public Collection<? extends DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return databases;
    }

    @Override
    public InfluxDatabase getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        return DBUtils.findObject(databases, childName);
    }

    @Override
    public Class<? extends DBSObject> getChildType(@NotNull DBRProgressMonitor monitor) throws DBException {
        return InfluxDatabase.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {

    }

    @Override
    public boolean supportsDefaultChange() {
        return true;
    }

    @Override
    public InfluxDatabase getDefaultObject() {
        if (databases == null) {
            return null;
        }
        // Matching is by exact name; a default name that matches no loaded database gives null.
        for (InfluxDatabase db : databases) {
            if (defaultDatabase != null &&
                CommonUtils.equalObjects(db.getName(), defaultDatabase)) {
                return db;
            }
        }
        return null;
    }

    @Override
    public void setDefaultObject(@NotNull DBRProgressMonitor monitor, @NotNull DBSObject object) throws DBException {
        // The current default must be looked up before defaultDatabase changes, otherwise it would
        // resolve to the new object and the deselect event would go to the wrong database.
        InfluxDatabase curDefault = getDefaultObject();
        // Any object that is not an InfluxDatabase fails this cast with a ClassCastException.
        InfluxDatabase newDefault = (InfluxDatabase) object;
        defaultDatabase = newDefault.getName();
        if (curDefault != null) {
            DBUtils.fireObjectSelect(curDefault, false);
        }
        DBUtils.fireObjectSelect(newDefault, true);
    }

    @Override
    public boolean refreshDefaultObject(@NotNull DBCSession session) throws DBException {
        return false;
    }

    //////////////////////////////////////////////////////////////////
    // Data types

    @Override
    public DBPDataKind resolveDataKind(String typeName, int valueType) {
        // Matches on type name only; valueType is not used, and an unknown name gives null.
        for (InfluxDataType dt : dataTypes) {
            if (dt.getTypeName().equals(typeName)) {
                return dt.getDataKind();
            }
        }
        return null;
    }

    @Override
    public InfluxDataType resolveDataType(DBRProgressMonitor monitor, String typeName) throws DBException {
        return getLocalDataType(typeName);
    }

    @Override
    public List<InfluxDataType> getLocalDataTypes() {
        return dataTypes;
    }

    @Override
    public InfluxDataType getLocalDataType(String typeName) {
        for (InfluxDataType dt : dataTypes) {
            if (dt.getTypeName().equals(typeName)) {
                return dt;
            }
        }
        return null;
    }

    @Override
    public InfluxDataType getLocalDataType(int typeID) {
        // Linear search by numeric type id; no match returns null.
        for (InfluxDataType dt : dataTypes) {
            if (dt.getTypeID() == typeID) {
                return dt;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getDefaultDataTypeName(DBPDataKind dataKind) {
        // Every data kind maps to the string type name.
        return InfluxDataType.TypeName.STRING.getTypeName();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Children

    @Association
    public List<InfluxUser> getUsers(DBRProgressMonitor monitor) throws DBException {
        // Users are fetched lazily on first call and reused from the cache afterwards.
        return userCache.getAllObjects(monitor, this);
    }
}
