/*
 * Runs examples.WorkbenchExample in a separate JVM once per application name, then asserts on the
 * lines it printed and on the query manager's log. Each test passes a database host and port,
 * taken from system properties with local defaults, and the output directory. run() clears the
 * examples' workspace first and turns on FINE logging for QMUtils through JAVA_TOOL_OPTIONS. It
 * then waits up to two minutes and requires exit code 0. The driver-info test first creates its
 * InfluxDB database directly with the InfluxDB client. It then runs the example twice, the second
 * time against port 1 to get a connection error.
 */
package com.renritor.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBFactory;
import org.influxdb.dto.Query;
import org.junit.jupiter.api.Test;

/**
 * The applications of the examples' workbench bundle (013 data compare, 014 datasets, 003/005 driver info) run by
 * WorkbenchExample in the assembled runtime against the test Cassandra and InfluxDB (scripts/cassandra.sh start,
 * scripts/influxdb.sh start); the tests read what they print.
 */
class WorkbenchExamplesTest {
    /**
     * Each run writes its output file here, one per application, next to the shared
     * logging.properties.
     */
    private static final Path DIR = Path.of("target/workbench-examples").toAbsolutePath();
    /**
     * Can be overridden with -Dcassandra.host and -Dcassandra.port; the default port is
     * Cassandra's standard native protocol port.
     */
    private static final String CASSANDRA_HOST = System.getProperty("cassandra.host", "127.0.0.1");
    private static final String CASSANDRA_PORT = System.getProperty("cassandra.port", "9042");

    @Test
    void compareShowsTheDifferingRowsNoneForIdenticalTablesReadingInBatchesOfThePreference() throws Exception {
        String out = run("renritor.examples.datacompare", CASSANDRA_HOST, CASSANDRA_PORT, DIR.toString());
        assertTrue(out.contains("[example] compare editor 'Data compare': stock_a <-> stock_b"), out);
        // Sorting removes any dependence on reporting order; it compares strings, so 'only in
        // stock_a: 19' comes before 'only in stock_a: 7'.
        List<String> differing = out.lines().filter(l -> l.startsWith("[example]   only in ")).sorted().toList();
        assertEquals(List.of("[example]   only in stock_a: 19 | item 19 | 190", "[example]   only in stock_a: 7 | item 7 | 70",
            "[example]   only in stock_b: 19 | changed | 190", "[example]   only in stock_b: 26 | item 26 | 260",
            "[example]   only in stock_b: 7 | item 7 | 75"), differing, out);
        assertTrue(out.contains("[example] dialog 'Wrong input objects': You must select two tables"), out);
        assertTrue(out.contains("[example] dialog 'Compare': There are no differences between the selected inputs."), out);
        assertTrue(out.contains("[example] editors open after identical tables: 0"), out);
        // the example sets data.compare.batch.size to 10: the tables' 25 and 26 rows are read 10 at a time
        assertEquals(List.of("10", "10", "5", "10", "10", "6", "10", "10", "5", "10", "10", "5"),
            Pattern.compile("QM result set close, (\\d+) rows").matcher(out).results().map(m -> m.group(1)).toList(), out);
    }

    @Test
    void datasetEditorRunsItsQueryOnItsOwnConnectionFollowsMoveClosesOnDeleteRefusesBadFiles() throws Exception {
        String out = run("renritor.examples.dataset", CASSANDRA_HOST, CASSANDRA_PORT, DIR.toString());
        assertTrue(out.contains("[example] dataset editor 'Orders': 3 rows, own context true"), out);
        assertTrue(out.contains("[example] after move: editor input Orders2, title Orders2"), out);
        assertTrue(out.contains("[example] after delete: open editors 1"), out); // the SQL editor stays
        assertTrue(out.contains("[example] Empty.ds: active editor ErrorEditorPart Empty.ds"), out);
        assertTrue(out.contains("PartInitException: Cannot read dataset queries."), out);
        assertTrue(out.contains("[example] Two.ds: 2 rows of the last query"), out);
        assertTrue(out.contains("[example] Down.ds: dialog 'Dataset connection': Cannot connect to 'Cassandra 127.0.0.1:1'"), out);
    }

    @Test
    void driverInfoOfInfluxAndMongoComesFromTheirDriverBundlesAWrongInfluxPortGivesTheConnectionError() throws Exception {
        // System property first, then the INFLUX_PORT environment variable, then InfluxDB's
        // default HTTP port 8086.
        String port = System.getProperty("influx.port", System.getenv().getOrDefault("INFLUX_PORT", "8086"));
        InfluxDB influx = InfluxDBFactory.connect("http://127.0.0.1:" + port);
        // InfluxDB does nothing when the database already exists, so reruns do not fail here.
        influx.query(new Query("CREATE DATABASE driverinfo"));
        influx.close();
        // The last argument names the database just created.
        String out = run("renritor.examples.driverinfo", "127.0.0.1", port, "admin", "-", "driverinfo");
        // Any dotted version is accepted after 'product InfluxDB', while the driver and database
        // versions must both be exactly 2.24.0.
        assertTrue(Pattern.compile("\\[example] InfluxDB: product InfluxDB \\d+\\.\\d+\\S*, driver influxdb-java 2\\.24\\.0, database version 2\\.24\\.0")
            .matcher(out).find(), out);
        assertTrue(out.contains("[example] MongoDB: product MongoDB 3.6.0, driver MongoDB Java Driver 3.12.14"), out);
        // Normally nothing listens on port 1; run() still demands exit code 0, so the error has to
        // be printed rather than end the process.
        out = run("renritor.examples.driverinfo", "127.0.0.1", "1", "admin", "-", "driverinfo");
        assertTrue(out.contains("[example] InfluxDB: connection error: org.jkiss.dbeaver.model.exec.DBCException: java.net.ConnectException"), out);
    }

    /** WorkbenchExample application args..., with the query manager's log (Cassandra result sets) on. */
    private static String run(String application, String... args) throws IOException, InterruptedException {
        // The parent of the test's working directory; the child runs there, and the workspace path
        // below is resolved from it.
        Path root = Path.of("..").toAbsolutePath().normalize();
        Path dir = Files.createDirectories(DIR);
        Path workspace = root.resolve("examples/target/workbench-run/workspace");
        if (Files.exists(workspace)) {
            try (var files = Files.walk(workspace)) {
                // Reverse order puts children before their parent directories, e.g. w/a/f.txt,
                // then w/a, then w, so each directory is empty when it is deleted. A failed delete
                // is ignored.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        // Rewritten on every run. ConsoleHandler writes to stderr, which is merged into the output
        // file. Both the handler and QMUtils need FINE, because ConsoleHandler's default level of
        // INFO would drop the query manager's records.
        Path logging = Files.writeString(dir.resolve("logging.properties"), "handlers=java.util.logging.ConsoleHandler\n"
            + "java.util.logging.ConsoleHandler.level=FINE\norg.jkiss.dbeaver.model.qm.QMUtils.level=FINE\n");
        Path output = dir.resolve(application + ".txt");
        // The child reuses the test's class path, so WorkbenchExample and its dependencies are
        // found without building a separate one.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "examples.WorkbenchExample", application));
        command.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true).redirectOutput(output.toFile());
        // The JVM reads JAVA_TOOL_OPTIONS itself, so the logging file applies without changing the
        // command; HotSpot also prints a 'Picked up JAVA_TOOL_OPTIONS' line into the output.
        pb.environment().put("JAVA_TOOL_OPTIONS", "-Djava.util.logging.config.file=" + logging);
        Process p = pb.start();
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            // Descendants are killed first, so any processes the child started do not outlive it.
            p.descendants().forEach(ProcessHandle::destroyForcibly);
            p.destroyForcibly();
        }
        // The output is read before the exit check, so a failed assertion shows what the run
        // printed.
        String out = Files.readString(output);
        // After a forced kill waitFor returns a non-zero status, so a timed-out run fails here
        // with its output.
        assertEquals(0, p.waitFor(), out);
        return out;
    }
}
