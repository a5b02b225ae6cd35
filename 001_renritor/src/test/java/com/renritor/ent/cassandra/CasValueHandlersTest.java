/*
 * Checks the Cassandra value handlers, CQL filter rewriting and log routing with no server. type
 * builds a minimal DBSTypedObject from a driver type name, so handlers can be called directly with
 * null sessions and statements. Tests that change JVM-wide state, the default time zone or a
 * java.util.logging handler, put it back in finally.
 */
package com.renritor.ent.cassandra;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.LocalDate;
import com.renritor.ent.cassandra.data.CasContentBytes;
import com.renritor.ent.cassandra.data.CasMapValue;
import com.renritor.ent.cassandra.data.handlers.CasInetValueHandler;
import com.renritor.ent.cassandra.data.handlers.CasNumberValueHandler;
import com.renritor.ent.cassandra.data.handlers.CasStringValueHandler;
import com.renritor.ent.cassandra.data.handlers.CasTimestampValueHandler;
import com.renritor.ent.cassandra.data.handlers.CasUUIDValueHandler;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.data.formatters.DataFormatterProfile;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.*;

class CasValueHandlersTest {

    /**
     * Type name, type ID and data kind come from CasUtils for the given driver name, which is all
     * the handlers read from the column here.
     */
    static DBSTypedObject type(DataType.Name name) {
        return new DBSTypedObject() {
            public String getTypeName() { return name.toString(); }
            public int getTypeID() { return CasUtils.getTypeNameID(name); }
            public DBPDataKind getDataKind() { return CasUtils.getDataKind(name); }
        };
    }

    @Test
    void numbersParseIntoTheColumnsJavaType() throws Exception {
        DataFormatterProfile profile = new DataFormatterProfile();
        DBSTypedObject decimal = type(DataType.Name.DECIMAL);
        // BigDecimal.equals compares scale, so the text "1.50" must keep scale 2 and not become
        // 1.5.
        assertEquals(new BigDecimal("1.50"), new CasNumberValueHandler(decimal, DataType.Name.DECIMAL, profile).getValueFromObject(null, decimal, "1.50", false));
        DBSTypedObject bigint = type(DataType.Name.BIGINT);
        // 9000000000 is above the int range, so a BIGINT column must yield a Long. The text "x"
        // must throw NumberFormatException itself, not a wrapped error.
        assertEquals(9000000000L, new CasNumberValueHandler(bigint, DataType.Name.BIGINT, profile).getValueFromObject(null, bigint, "9000000000", false));
        assertThrows(NumberFormatException.class, () -> new CasNumberValueHandler(bigint, DataType.Name.BIGINT, profile).getValueFromObject(null, bigint, "x", false));
    }

    @Test
    void dateTimeTextBecomesTheDriversValue() throws Exception {
        CasTimestampValueHandler handler = new CasTimestampValueHandler(new DataFormatterProfile());
        assertEquals(LocalDate.fromYearMonthDay(2024, 2, 29), handler.getValueFromObject(null, type(DataType.Name.DATE), "2024-02-29", false));
        assertEquals("2024-02-29", handler.getValueDisplayString(type(DataType.Name.DATE), LocalDate.fromYearMonthDay(2024, 2, 29), null));
        // TIME is nanoseconds after midnight: 12*3600+34*60+56 = 45296 s, plus 0.123 s, gives
        // 45296123000000 ns.
        assertEquals("12:34:56.123", handler.getValueDisplayString(type(DataType.Name.TIME), 45296123000000L, null));
        // Bad timestamp text becomes a DBCException whose message quotes the input.
        DBCException e = assertThrows(DBCException.class, () -> handler.getValueFromObject(null, type(DataType.Name.TIMESTAMP), "not a date", false));
        assertTrue(e.getMessage().contains("not a date"));
        // a zone whose offset on the day differs from its raw offset (summer time; +1 all of 1970)
        TimeZone zone = TimeZone.getDefault();
        // The handler is built after the switch, so it formats and parses in London time. The date
        // and the time value must not move by an hour because of that offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            CasTimestampValueHandler local = new CasTimestampValueHandler(new DataFormatterProfile());
            assertEquals(LocalDate.fromYearMonthDay(2024, 7, 1), local.getValueFromObject(null, type(DataType.Name.DATE), "2024-07-01", false));
            Object time = local.getValueFromObject(null, type(DataType.Name.TIME), "12:34:56.123", false);
            assertEquals(45296123000000L, time);
            assertEquals("12:34:56.123", local.getValueDisplayString(type(DataType.Name.TIME), time, null));
        } finally {
            // Putting the zone back keeps later tests in this JVM on the original default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void contentReadsEveryChunkAndClonedMapsAreEditedAlone() throws Exception {
        // The source holds three bytes, but its stream returns at most one byte per read, so
        // updateContents must keep reading to end of stream rather than trust one read.
        CasContentBytes content = new CasContentBytes(null);
        content.updateContents(null, new CasContentBytes(null, ByteBuffer.wrap(new byte[] {1, 2, 3})) {
            public InputStream getContentStream() throws IOException {
                return new FilterInputStream(super.getContentStream()) {
                    public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, Math.min(len, 1)); }
                };
            }
        });
        assertArrayEquals(new byte[] {1, 2, 3}, content.getData().array());

        // One entry "k" to 7 of type map<text,int>. On item 0, attribute 1 is the value; editing
        // it in the clone must mark only the clone modified and leave the original map at 7.
        CasMapValue map = new CasMapValue(null, Map.of("k", 7), DataType.map(DataType.text(), DataType.cint()));
        CasMapValue copy = (CasMapValue) map.cloneValue(null);
        copy.getItem(0).setAttributeValue(copy.getItem(0).getAttributes()[1], 8);
        assertTrue(copy.isModified());
        assertFalse(map.isModified());
        assertEquals(Map.of("k", 7), map.makeMap());
        assertEquals(Map.of("k", 8), copy.makeMap());
    }

    @Test
    void textValuesOfOtherTypes() throws Exception {
        assertEquals(InetAddress.getByName("10.0.0.1"), CasInetValueHandler.INSTANCE.getValueFromObject(null, type(DataType.Name.INET), "/10.0.0.1", false));
        // Empty text gives null, while malformed text throws IllegalArgumentException.
        assertNull(CasUUIDValueHandler.INSTANCE.getValueFromObject(null, type(DataType.Name.UUID), "", false));
        assertThrows(IllegalArgumentException.class, () -> CasUUIDValueHandler.INSTANCE.getValueFromObject(null, type(DataType.Name.UUID), "zz", false));
        // A non-string value is turned into its text form.
        assertEquals("5", CasStringValueHandler.INSTANCE.getValueFromObject(null, type(DataType.Name.TEXT), 5, false));
    }

    @Test
    void bindingOutsideACassandraStatementFailsAsBindError() {
        // A null statement is not a Cassandra statement, so binding fails with this fixed
        // DBCException message.
        DBCException e = assertThrows(DBCException.class, () -> CasStringValueHandler.INSTANCE.bindValueObject(null, null, type(DataType.Name.TEXT), 0, "x"));
        assertEquals("Error binding statement parameter", e.getMessage());
    }

    @Test
    void filterAddsWhereThenOrderBy() {
        DBDDataFilter filter = new DBDDataFilter();
        filter.setWhere("pk = 1");
        filter.setOrder("ck DESC");
        // WHERE goes before ORDER BY, and an empty filter leaves the query unchanged.
        assertEquals("SELECT * FROM t WHERE pk = 1 ORDER BY ck DESC", CasUtils.transformCQL(null, "SELECT * FROM t", filter));
        assertEquals("SELECT * FROM t", CasUtils.transformCQL(null, "SELECT * FROM t", new DBDDataFilter()));
    }

    @Test
    void driverLogLinesReachTheHostLog() {
        List<LogRecord> records = new ArrayList<>();
        // The java.util.logging logger that driver messages are expected to arrive on.
        Logger hostLog = Logger.getLogger("com.renritor.ee.cassandra.log.SLF4JAppender");
        Handler handler = new Handler() {
            public void publish(LogRecord record) { records.add(record); }
            public void flush() { }
            public void close() { }
        };
        hostLog.addHandler(handler);
        try {
            // With SLF4J, a trailing Throwable that no placeholder uses becomes the logged
            // exception, so exactly one record must arrive with "{}" filled in and "boom"
            // attached.
            LoggerFactory.getLogger("com.datastax.driver.core.Cluster").warn("host {} is down", "10.0.0.9", new IllegalStateException("boom"));
        } finally {
            // Removed in finally so later logging is not captured into this test's list.
            hostLog.removeHandler(handler);
        }
        assertEquals(1, records.size());
        assertEquals("host 10.0.0.9 is down", records.get(0).getMessage());
        assertEquals("boom", records.get(0).getThrown().getMessage());
    }
}
