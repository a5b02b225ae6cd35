/*
 * Tests the InfluxDB data source against a live 1.x server. Setup creates two per-process
 * databases holding known points and connects one shared InfluxDataSource through a
 * DataSourceDescriptor; teardown disconnects it and drops both databases. run opens a session on
 * the default context, applies offset and limit, and passes each result of a statement to a
 * reader. timeSeries builds on run to adapt each result into a TSDataProvider, leaving that
 * result's rows in lastData. The one test that switches the default database restores DB, which
 * the other tests rely on.
 */
package com.renritor.ee.influxdb;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ee.influxdb.data.InfluxDataContainerAdapterFactory;
import com.renritor.ee.influxdb.exec.InfluxExecutionContext;
import com.renritor.ee.influxdb.exec.InfluxResultSet;
import com.renritor.ee.influxdb.exec.InfluxSession;
import com.renritor.ee.influxdb.model.InfluxDataSource;
import com.renritor.ee.influxdb.model.InfluxDatabase;
import com.renritor.ee.influxdb.model.InfluxMeasurement;
import com.renritor.ee.model.timeseries.TSDataProvider;
import com.renritor.ee.model.timeseries.TSMeasurement;
import com.renritor.ee.model.timeseries.TSPoint;
import com.renritor.ee.model.timeseries.TSProjection;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBFactory;
import org.influxdb.dto.Query;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDAttributeBindingMeta;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs of 003 against the InfluxDB 1.x that scripts/influxdb.sh starts (127.0.0.1, port from influx.port or
 * INFLUX_PORT, default 8086).
 */
class InfluxDataSourceTest {
    /**
     * The system property influx.port wins, then the INFLUX_PORT environment variable, then 8086.
     * InfluxViewsTest looks the port up the same way.
     */
    static final String PORT = System.getProperty("influx.port", System.getenv().getOrDefault("INFLUX_PORT", "8086"));
    static final long PID = ProcessHandle.current().pid();
    /**
     * The process id makes both names unique per JVM. DB2 contains hyphens, so InfluxQL needs it
     * quoted, which the quoted-name check in connectsAndBrowses exercises.
     */
    static final String DB = "renritor_test_" + PID, DB2 = "renritor-test-" + PID;
    static final VoidProgressMonitor monitor = new VoidProgressMonitor();
    static DataSourceDescriptor container;
    static InfluxDataSource dataSource;

    @BeforeAll
    static void connect() throws Exception {
        // Fixture data is written with the plain influxdb-java client rather than through the code
        // under test.
        try (InfluxDB influx = InfluxDBFactory.connect("http://127.0.0.1:" + PORT, "admin", "")) {
            for (String db : List.of(DB, DB2)) {
                // Dropping first clears leftovers so each database starts empty; the double quotes
                // are needed for the hyphens in DB2.
                influx.query(new Query("DROP DATABASE \"" + db + "\""));
                influx.query(new Query("CREATE DATABASE \"" + db + "\""));
            }
            // DB2 gets a single measurement, other, which later shows that a default-database
            // switch took effect.
            influx.write(DB2, "autogen", InfluxDB.ConsistencyLevel.ONE, TimeUnit.SECONDS, "other value=1 1577836800");
            // Writes five points at nanosecond precision. Four are cpu rows tagged host and
            // region, each with a float usage field and a string state field, except the last row,
            // which has no state. The fifth is a mem row whose used field is an integer, marked by
            // the i suffix. The half-second and 1.25-second offsets let the tests check fractional
            // timestamps.
            influx.write(DB, "autogen", InfluxDB.ConsistencyLevel.ONE, TimeUnit.NANOSECONDS, String.join("\n",
                "cpu,host=a,region=eu usage=1.5,state=\"ok\" 1577836800000000000",
                "cpu,host=b,region=eu usage=2.25,state=\"ok\" 1577836800500000000",
                "cpu,host=a,region=us usage=3.5,state=\"busy\" 1577836801250000000",
                "cpu,host=b,region=us usage=4 1577836802000000000",
                "mem,host=a used=512i 1577836800000000000"));
        }
        // The configuration names DB, which connectsAndBrowses expects to come back as the default
        // object.
        container = new DataSourceDescriptor("test", new DriverDescriptor("influxdb", "InfluxDB", "8086"), config(DB));
        dataSource = (InfluxDataSource) container.connect(monitor, new InfluxDataSourceProvider());
    }

    static DBPConnectionConfiguration config(String database) {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName("127.0.0.1");
        cfg.setHostPort(PORT);
        cfg.setUserName("admin");
        cfg.setUserPassword("");
        cfg.setDatabaseName(database);
        // This level is what the default context later reports, instead of the page default ONE.
        cfg.setProviderProperty("@dbeaver-default.consistency.level@", "QUORUM");
        return cfg;
    }

    @AfterAll
    static void disconnect() {
        container.disconnect(monitor);
        try (InfluxDB influx = InfluxDBFactory.connect("http://127.0.0.1:" + PORT, "admin", "")) {
            // Both drops go in one request as semicolon-separated statements.
            influx.query(new Query("DROP DATABASE \"" + DB + "\"; DROP DATABASE \"" + DB2 + "\""));
        }
    }

    @Test
    void urlFollowsSslFlag() {
        DBPConnectionConfiguration cfg = config(DB);
        InfluxDataSourceProvider provider = new InfluxDataSourceProvider();
        // Without the SSL property the scheme is http. Setting @dbeaver-influxdb.use.ssl to true
        // changes only the scheme, and both URLs end with a slash.
        assertEquals("http://127.0.0.1:" + PORT + "/", provider.getConnectionURL(null, cfg));
        cfg.setProviderProperty("@dbeaver-influxdb.use.ssl", "true");
        assertEquals("https://127.0.0.1:" + PORT + "/", provider.getConnectionURL(null, cfg));
    }

    @Test
    void connectsAndBrowses() throws Exception {
        assertEquals("InfluxDB", dataSource.getInfo().getDatabaseProductName());
        assertTrue(dataSource.getInfo().getDatabaseProductVersion().startsWith("1."));
        assertEquals(InfluxDB.ConsistencyLevel.QUORUM, dataSource.getDefaultContext(false).getCurrentConsistencyLevel());
        List<String> names = dataSource.getDatabases().stream().map(InfluxDatabase::getName).toList();
        // Comparing the names to a sorted copy checks case-insensitive order without knowing which
        // databases the server holds.
        assertEquals(names.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), names);
        InfluxDatabase db = dataSource.getChild(monitor, DB);
        assertSame(db, dataSource.getDefaultObject());
        // _internal is the server's own monitoring database and must be flagged as a system
        // object.
        assertTrue(dataSource.getChild(monitor, "_internal").isSystem());
        assertEquals(List.of("cpu", "mem"), db.getMeasurements(monitor).stream().map(DBSObject::getName).toList());
        InfluxMeasurement cpu = db.getChild(monitor, "cpu");
        // time comes first, followed by the fields state and usage. state still maps to STRING
        // even though one cpu row lacks it.
        assertEquals(List.of("time:DATETIME", "state:STRING", "usage:NUMERIC"),
            cpu.getFields(monitor).stream().map(f -> f.getName() + ":" + f.getDataKind()).toList());
        assertEquals(List.of("host", "region"), cpu.getTags(monitor).stream().map(DBSObject::getName).toList());
        // Each host value occurs twice in the data, but the values come back distinct as [a, b].
        assertEquals(List.of("a", "b"), cpu.getTags(monitor).get(0).getTagValues(monitor));
        assertEquals("autogen", db.getRetentionPolicies(monitor).get(0).getName());
        assertTrue(db.getRetentionPolicies(monitor).get(0).isDefault());
        // Policies of the hyphenated DB2 can only be read if its name is quoted in the query.
        assertEquals("autogen", dataSource.getChild(monitor, DB2).getRetentionPolicies(monitor).get(0).getName(), "quoted name");
        assertNotNull(dataSource.getUsers(monitor));

        try (InfluxDB influx = InfluxDBFactory.connect("http://127.0.0.1:" + PORT, "admin", "")) {
            influx.write(DB, "autogen", InfluxDB.ConsistencyLevel.ONE, TimeUnit.SECONDS, "disk,host=a free=1i 1577836800");
        }
        // The measurement written just above does not show until refreshObject reloads the list,
        // after which the count goes from 2 to 3.
        assertEquals(2, db.getMeasurements(monitor).size(), "cached until refresh");
        db.refreshObject(monitor);
        assertEquals(3, db.getMeasurements(monitor).size());
    }

    @Test
    void selectTakesRowLimitAndWalksSeries() throws Exception {
        // Offset 1 and limit 2 skip the first cpu point and keep the next two, 2.25 and 3.5, as
        // the rows of one series.
        List<List<List<Object>>> rows = run("SELECT usage FROM cpu", 1, 2, rs -> rs.getSeries().getValues());
        assertEquals(List.of(List.of(List.of("2020-01-01T00:00:00.5Z", 2.25), List.of("2020-01-01T00:00:01.25Z", 3.5))), rows);

        // GROUP BY host yields one result per host value, named after the measurement and tag,
        // followed by the SHOW MEASUREMENTS result; offset and limit 0 are used wherever all rows
        // are wanted.
        List<String> names = run("SELECT usage FROM cpu GROUP BY host; SHOW MEASUREMENTS", 0, 0, rs -> {
            try {
                return rs.getResultSetName() + "/" + rs.getMeta().getAttributes().size();
            } catch (DBCException e) {
                // Function cannot throw a checked exception, so DBCException is wrapped.
                throw new IllegalStateException(e);
            }
        });
        // Each grouped series has two attributes, time and usage, while the measurements list has
        // one.
        assertEquals(List.of("cpu: host=a/2", "cpu: host=b/2", "measurements/1"), names);
    }

    @Test
    void serverErrorsBecomeExceptions() {
        // A misspelled keyword is rejected by the server, and the parser's text is kept in the
        // exception message.
        DBCException parse = assertThrows(DBCException.class, () -> run("SELEC usage FROM cpu", 0, 0, rs -> rs));
        assertTrue(parse.getMessage().contains("error parsing query"), parse.getMessage());
        DBCException result = assertThrows(DBCException.class, () -> run("SHOW RETENTION POLICIES ON nodb", 0, 0, rs -> rs));
        // An error the server reports for a statement surfaces with the prefix InfluxDB error.
        assertEquals("InfluxDB error: database not found: nodb", result.getMessage());
    }

    @Test
    void defaultDatabaseDecidesWhereStatementsRun() throws Exception {
        List<String> events = new ArrayList<>();
        BiConsumer<DBSObject, Boolean> listener = (object, select) -> events.add(object.getName() + "=" + select);
        // The listener records each event as name=selected and is removed right away, so it only
        // sees this one switch.
        DBUtils.SELECT_LISTENERS.add(listener);
        dataSource.setDefaultObject(monitor, dataSource.getChild(monitor, DB2));
        DBUtils.SELECT_LISTENERS.remove(listener);
        // Switching deselects the old default DB first, then selects DB2.
        assertEquals(List.of(DB + "=false", DB2 + "=true"), events);
        try {
            // SHOW MEASUREMENTS without ON now runs in DB2, whose only measurement is other.
            assertEquals(List.of(List.of(List.of("other"))), run("SHOW MEASUREMENTS", 0, 0, rs -> rs.getSeries().getValues()));
        } finally {
            // Restoring in finally keeps later tests working even if the assertion fails, since
            // they query cpu without naming a database.
            dataSource.setDefaultObject(monitor, dataSource.getChild(monitor, DB));
        }
    }

    @Test
    void isolatedContextRegistersUntilClosed() throws Exception {
        InfluxExecutionContext context = dataSource.openIsolatedContext(monitor, "isolated");
        // While open, the isolated context is counted alongside the default one.
        assertEquals(2, dataSource.getAllContexts().length);
        context.checkContextAlive(monitor);
        context.setCurrentConsistencyLevel(InfluxDB.ConsistencyLevel.ALL);
        // The consistency level belongs to each context, so changing it on the isolated context
        // leaves the default at the configured QUORUM.
        assertEquals(InfluxDB.ConsistencyLevel.QUORUM, dataSource.getDefaultContext(false).getCurrentConsistencyLevel());
        context.close();
        // Closing the context unregisters it, leaving one.
        assertEquals(1, dataSource.getAllContexts().length);
    }

    @Test
    void typesTermsAndSearch() throws Exception {
        assertEquals(DBPDataKind.NUMERIC, dataSource.resolveDataKind("integer", 0));
        assertEquals("boolean", dataSource.getLocalDataType(4).getTypeName());
        assertEquals("Measurements", dataSource.getObjectTypeTerm(null, "measurement", true));

        DBSStructureAssistant assistant = dataSource.getAdapter(DBSStructureAssistant.class);
        InfluxDatabase db = dataSource.getChild(monitor, DB);
        // Only cpu matches C_U, and only case-insensitively. The database itself is not a
        // candidate because it is the parent.
        assertEquals(List.of("cpu"), assistant.findObjectsByMask(monitor, db, "C_U", false, 10).stream().map(DBSObject::getName).toList());
        assertEquals(List.of(), assistant.findObjectsByMask(monitor, db, "C_U", true, 10));
        // With no parent, databases are candidates too, so DB2's full name matches itself and
        // nothing else.
        assertEquals(List.of(DB2),
            assistant.findObjectsByMask(monitor, null, DB2, false, 10).stream().map(DBSObject::getName).toList());
        // % matches every object, and maxResults 1 trims the list to one.
        assertEquals(1, assistant.findObjectsByMask(monitor, null, "%", false, 1).size());
    }

    @Test
    void timeSeriesFromSelect() throws Exception {
        TSDataProvider ts = timeSeries("SELECT * FROM cpu").get(0);
        Object[][] data = lastData;
        assertEquals("cpu", ts.getSeriesName());
        // Only the numeric field usage becomes a measurement; time, the string field state and the
        // tags are not measurements.
        assertEquals(List.of("usage"), ts.getMeasurements().stream().map(TSMeasurement::getName).toList());
        List<TSProjection> projections = ts.getProjections(data);
        // Tag columns become projections, one per distinct value, ordered by tag and then by
        // value.
        assertEquals(List.of("host=a", "host=b", "region=eu", "region=us"), projections.stream().map(TSProjection::toString).toList());
        // The projection host=b picks two rows: 2.25 at half a second and 4 at two seconds. The 4
        // comes back as 4.0, a floating-point value.
        List<TSPoint> points = ts.getPoints(ts.getMeasurements().get(0), projections.get(1), data);
        assertEquals(List.of("2020-01-01T00:00:00.500Z=2.25", "2020-01-01T00:00:02Z=4.0"),
            points.stream().map(p -> p.getDate().toInstant() + "=" + p.getValue()).toList());

        for (TSDataProvider grouped : timeSeries("SELECT usage FROM cpu GROUP BY host, region")) {
            // In grouped results each series already has fixed tag values, so no projections are
            // offered.
            assertEquals(List.of(), grouped.getProjections(lastData), "group-by tags are no projections");
        }
        // A SHOW result has no series name and yields no projections.
        assertEquals(List.of(), timeSeries("SHOW RETENTION POLICIES").get(0).getProjections(lastData), "unnamed series");
    }

    /**
     * Rows of the latest result that timeSeries saw. getProjections and getPoints take the rows as
     * an argument, so the tests pass this back in.
     */
    private Object[][] lastData;

    /** Runs a query as the results viewer would and hands each result to the adapted time-series provider. */
    private List<TSDataProvider> timeSeries(String query) throws DBException {
        InfluxDataContainerAdapterFactory factory = new InfluxDataContainerAdapterFactory();
        List<TSDataProvider> result = new ArrayList<>();
        run(query, 0, 0, rs -> {
            try {
                List<Object[]> rows = new ArrayList<>();
                while (rs.nextRow()) {
                    rows.add(rs.getCurRow().toArray());
                }
                // Rows are copied out as arrays because initData and the getters take Object[][].
                lastData = rows.toArray(new Object[0][]);
                // The factory receives a dynamic proxy of DBSDataContainer whose every method
                // returns null.
                TSDataProvider ts = factory.getAdapter(Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {DBSDataContainer.class}, (proxy, method, args) -> null), TSDataProvider.class);
                // Each result attribute is wrapped in a DBDAttributeBindingMeta with no parent, so
                // the columns keep result order.
                DBDAttributeBinding[] bindings = rs.getMeta().getAttributes().stream()
                    .map(a -> new DBDAttributeBindingMeta(null, rs.getSession(), a)).toArray(DBDAttributeBinding[]::new);
                ts.initData(bindings, lastData);
                result.add(ts);
                return ts;
            } catch (DBException e) {
                throw new IllegalStateException(e);
            }
        });
        return result;
    }

    /**
     * Opens a USER session on the default context, prepares the query as a QUERY statement and
     * sets offset and limit before executing it. Each result set is opened, passed to reader and
     * closed before nextResults moves on, so a reader must consume rows inside its call. A
     * statement that reports no result gives an empty list.
     */
    private static <T> List<T> run(String query, long offset, long limit, Function<InfluxResultSet, T> reader) throws DBException {
        List<T> result = new ArrayList<>();
        try (InfluxSession session = dataSource.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "test")) {
            DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, query, false, false, false);
            // Set before executeStatement so the limit applies to this execution.
            statement.setLimit(offset, limit);
            if (statement.executeStatement()) {
                do {
                    // The cast gives readers InfluxResultSet methods such as getSeries and
                    // getResultSetName.
                    try (InfluxResultSet rs = (InfluxResultSet) statement.openResultSet()) {
                        result.add(reader.apply(rs));
                    }
                } while (statement.nextResults());
            }
            // The statement is closed by hand because only the session is in the
            // try-with-resources.
            statement.close();
        }
        return result;
    }
}
