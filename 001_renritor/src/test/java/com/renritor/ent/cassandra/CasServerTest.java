/*
 * Runs end-to-end checks against a live Cassandra through the host's data-source model. connect
 * opens one data source and one session, then rebuilds a fixed keyspace with two user types, an
 * aggregate and a four-row table. Each test either runs CQL through run, which formats every cell
 * with its value handler, or inspects model objects such as keys, types and aggregates. The static
 * ds and session are shared by all tests and helpers, so connect must finish before any test and
 * close runs once after the last.
 */
package com.renritor.ent.cassandra;

import com.renritor.ent.cassandra.data.CasUDTValue;
import com.renritor.ent.cassandra.model.CasDataSource;
import com.renritor.ent.cassandra.model.CasKeyspace;
import com.renritor.ent.cassandra.model.CasTable;
import com.renritor.ent.cassandra.model.CasTableColumn;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs against the test Cassandra (scripts/cassandra.sh start; -Dcassandra.host / -Dcassandra.port). */
class CasServerTest {

    /**
     * Shared by setup, teardown and model lookups, so no progress is reported anywhere in these
     * tests.
     */
    static final VoidProgressMonitor monitor = new VoidProgressMonitor();
    static CasDataSource ds;
    static DBCSession session;

    static DBPConnectionConfiguration config() {
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName(System.getProperty("cassandra.host", "127.0.0.1"));
        cfg.setHostPort(System.getProperty("cassandra.port", "9042"));
        return cfg;
    }

    @BeforeAll
    static void connect() throws Exception {
        // The cast assumes CasDataSourceProvider yields a CasDataSource; the session opened next
        // is reused by every test.
        ds = (CasDataSource) new DataSourceDescriptor("test", null, config()).connect(monitor, new CasDataSourceProvider());
        session = ds.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "test");
        // Dropping the keyspace first gives each run the same data. The order matters: addr comes
        // before place, which nests it; acc comes before the aggregate that names it; the table
        // comes before the inserts. Row (1,2) stores an empty list and map, and row (1,3) leaves
        // addr.zip, place.at and ok unset for the NULL checks.
        for (String cql : new String[] {
            "DROP KEYSPACE IF EXISTS cas_test",
            "CREATE KEYSPACE cas_test WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}",
            "CREATE TYPE cas_test.addr (street text, zip int)",
            "CREATE TYPE cas_test.place (at frozen<addr>, floor int)",
            "CREATE FUNCTION cas_test.acc(s int, v int) CALLED ON NULL INPUT RETURNS int LANGUAGE java AS $$ return v == null ? s : s + v; $$",
            "CREATE AGGREGATE cas_test.sum_of(int) SFUNC acc STYPE int INITCOND 0",
            "CREATE TABLE cas_test.t (pk int, ck int, name text, n bigint, d decimal, ts timestamp, day date, ip inet, b blob, "
                + "l list<int>, s set<text>, m map<text, int>, a frozen<addr>, ok boolean, p frozen<place>, PRIMARY KEY (pk, ck))",
            "INSERT INTO cas_test.t (pk, ck, name, n, d, ts, day, ip, b, l, s, m, a) VALUES (1, 1, 'one', 10000000000, 1.25, "
                + "'2024-05-01 10:20:30+0000', '2024-02-29', '10.1.2.3', 0x0102, [3, 4], {'x'}, {'k': 7}, {street: 'Elm', zip: 5})",
            "INSERT INTO cas_test.t (pk, ck, name, l, m) VALUES (1, 2, 'two', [], {})",
            "INSERT INTO cas_test.t (pk, ck, name, a, p) VALUES (1, 3, 'three', {street: 'Oak'}, {floor: 2})",
            "INSERT INTO cas_test.t (pk, ck, name) VALUES (2, 1, 'other')"}) {
            // A failing statement throws DBCException out of setup, so no test runs on a
            // half-built keyspace.
            run(cql);
        }
    }

    @AfterAll
    static void close() {
        session.close();
        ds.shutdown(monitor);
    }

    /**
     * Statements run as SCRIPT, and rows are collected only when executeStatement reports a result
     * set, so DDL and inserts return an empty list. try-with-resources closes the statement and
     * result set even when reading fails.
     */
    static List<List<String>> run(String cql) throws DBCException {
        List<List<String>> rows = new ArrayList<>();
        try (DBCStatement statement = session.prepareStatement(DBCStatementType.SCRIPT, cql, false, false, false)) {
            if (statement.executeStatement()) {
                try (DBCResultSet rs = statement.openResultSet()) {
                    while (rs.nextRow()) {
                        rows.add(displayRow(rs));
                    }
                }
            }
        }
        return rows;
    }

    /**
     * For each column index i, the handler is found from the column metadata, the value object is
     * fetched at that index, and it is formatted in UI style, so the strings show handler
     * behaviour rather than raw driver values.
     */
    static List<String> displayRow(DBCResultSet rs) throws DBCException {
        List<String> row = new ArrayList<>();
        List<? extends DBCAttributeMetaData> attrs = rs.getMeta().getAttributes();
        for (int i = 0; i < attrs.size(); i++) {
            DBDValueHandler handler = DBUtils.findValueHandler(ds, attrs.get(i));
            row.add(handler.getValueDisplayString(attrs.get(i), handler.fetchValueObject(session, rs, attrs.get(i), i), DBDDisplayFormat.UI));
        }
        return row;
    }

    @Test
    void selectShowsEveryTypeThroughItsHandler() throws Exception {
        // Inside partition 1, Cassandra returns rows in ascending clustering order, so index 0 is
        // ck=1 and index 1 is ck=2.
        List<List<String>> rows = run("SELECT name, n, d, ts, day, ip, b, l, s, m, a FROM cas_test.t WHERE pk = 1");
        assertEquals(List.of("one", "10000000000", "1.25", "2024-05-01 10:20:30.000", "2024-02-29", "/10.1.2.3", "0x0102",
            "[3,4]", "{'x'}", "{'k':'7'}", "{street:'Elm',zip:5}"), rows.get(0));
        // empty collections read as NULL; NULL map, list and UDT cells do not break reading
        assertEquals(List.of("two", "[NULL]", "[NULL]", "[NULL]", "[NULL]", "[NULL]", "[NULL]", "[NULL]", "[NULL]", "{}", "[NULL]"), rows.get(1));
        // NULL boolean cells and UDT fields, nested UDTs too, stay NULL
        assertEquals(List.of(List.of("[NULL]")), run("SELECT ok FROM cas_test.t WHERE pk = 1 AND ck = 3"));
        // QUERY type and getAttributeValue skip the display handlers, which leaves the CasUDTValue
        // objects open to inspection.
        try (DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, "SELECT a, p FROM cas_test.t WHERE pk = 1 AND ck = 3", false, false, false)) {
            statement.executeStatement();
            try (DBCResultSet rs = statement.openResultSet()) {
                rs.nextRow();
                CasUDTValue a = (CasUDTValue) rs.getAttributeValue(0), p = (CasUDTValue) rs.getAttributeValue(1);
                // addr is declared (street, zip), so attribute 1 is zip, which row ck=3 never set;
                // attribute 0 of place is the unset nested at.
                assertNull(a.getAttributeValue(a.getAttributes()[1]));
                assertNull(p.getAttributeValue(p.getAttributes()[0]));
            }
        }
    }

    @Test
    void cqlErrorCarriesServerMessage() {
        // cas_test.missing does not exist, so the server rejects the query and its text, which
        // names the table, must reach the exception message.
        DBCException e = assertThrows(DBCException.class, () -> run("SELECT * FROM cas_test.missing"));
        assertTrue(e.getMessage().contains("missing"), e.getMessage());
    }

    @Test
    void savePathBindsParametersThroughHandlers() throws Exception {
        // The table is read from the model so each column's handler is chosen from its real
        // Cassandra type.
        CasTable table = ds.getKeyspace("cas_test").getTable(monitor, "t");
        // Pairs of column and text in placeholder order, with pk and ck last to match the WHERE
        // clause; the UPDATE targets row (1,3).
        String[][] values = {{"n", "42"}, {"d", "2.5"}, {"ts", "2023-01-02 03:04:05.000"}, {"day", "2020-12-31"}, {"ip", "10.9.8.7"}, {"pk", "1"}, {"ck", "3"}};
        try (DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY,
                "UPDATE cas_test.t SET n = ?, d = ?, ts = ?, day = ?, ip = ? WHERE pk = ? AND ck = ?", false, false, false)) {
            for (int i = 0; i < values.length; i++) {
                CasTableColumn column = table.getAttribute(monitor, values[i][0]);
                DBDValueHandler handler = DBUtils.findValueHandler(ds, column);
                // Text is first turned into the driver value by getValueFromObject, then bound at
                // the zero-based index i of its placeholder.
                handler.bindValueObject(session, statement, column, i, handler.getValueFromObject(session, column, values[i][1], false));
            }
            statement.executeStatement();
        }
        // Reading back through the handlers must give the same text as was bound; ip shows the
        // leading slash that the display format adds.
        assertEquals(List.of(List.of("42", "2.5", "2023-01-02 03:04:05.000", "2020-12-31", "/10.9.8.7")),
            run("SELECT n, d, ts, day, ip FROM cas_test.t WHERE pk = 1 AND ck = 3"));
    }

    @Test
    void tableReadsFilteredOrderedRowsWithOffsetAndLimit() throws Exception {
        // readData uses firstRow 1 and maxRows 1. With ck DESC, partition 1 reads ck 3, 2, 1, so
        // skipping one row and taking one gives "two".
        CasTable table = ds.getKeyspace("cas_test").getTable(monitor, "t");
        DBDDataFilter filter = new DBDDataFilter();
        filter.setWhere("pk = 1");
        filter.setOrder("ck DESC");
        List<String> names = new ArrayList<>();
        table.readData(null, session, new DBDDataReceiver() {
            public void fetchStart(DBCSession s, DBCResultSet rs, long offset, long maxRows) { }
            public void fetchRow(DBCSession s, DBCResultSet rs) throws DBCException { names.add((String) rs.getAttributeValue("name")); }
            public void fetchEnd(DBCSession s, DBCResultSet rs) { }
            public void close() { }
        }, filter, 1, 1, 0, 0);
        assertEquals(List.of("two"), names);
    }

    @Test
    void modelHoldsTablesKeysTypesAndAggregates() throws Exception {
        CasKeyspace keyspace = ds.getKeyspace("cas_test");
        CasTable table = keyspace.getTable(monitor, "t");
        // Constraint 0 is the partition key, and constraint 1 lists the full primary key in
        // declared order, pk then ck.
        assertEquals("PARTITION KEY", table.getConstraints(monitor).get(0).getName());
        assertEquals(List.of("pk", "ck"), List.of(
            table.getConstraints(monitor).get(1).getAttributeReferences(monitor).get(0).getName(),
            table.getConstraints(monitor).get(1).getAttributeReferences(monitor).get(1).getName()));
        assertTrue(keyspace.getUserTypes(monitor).get(0).getObjectDefinitionText(monitor, null).contains("CREATE TYPE cas_test.addr"));
        assertEquals("sum_of(int)", keyspace.getAggregates(monitor).get(0).getSignature());
    }
}
