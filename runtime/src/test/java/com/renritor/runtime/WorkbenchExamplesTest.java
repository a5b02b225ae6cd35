package com.renritor.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The workbench applications of the examples (013 data compare, 014 datasets) run by WorkbenchExample in the
 * assembled runtime against the test Cassandra (scripts/cassandra.sh start); the tests read what they print.
 */
class WorkbenchExamplesTest {

    @Test
    void compareShowsTheDifferingRowsNoneForIdenticalTablesReadingInBatchesOfThePreference() throws Exception {
        String out = run("renritor.examples.datacompare");
        assertTrue(out.contains("[example] compare editor 'Data compare': stock_a <-> stock_b"), out);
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
        String out = run("renritor.examples.dataset");
        assertTrue(out.contains("[example] dataset editor 'Orders': 3 rows, own context true"), out);
        assertTrue(out.contains("[example] after move: editor input Orders2, title Orders2"), out);
        assertTrue(out.contains("[example] after delete: open editors 1"), out); // the SQL editor stays
        assertTrue(out.contains("[example] Empty.ds: active editor ErrorEditorPart Empty.ds"), out);
        assertTrue(out.contains("PartInitException: Cannot read dataset queries."), out);
        assertTrue(out.contains("[example] Down.ds: dialog 'Dataset connection': Cannot connect to 'Cassandra 127.0.0.1:1'"), out);
    }

    /** WorkbenchExample application host port dir, with the query manager's log (Cassandra result sets) on. */
    private static String run(String application) throws IOException, InterruptedException {
        Path root = Path.of("..").toAbsolutePath().normalize();
        Path dir = Files.createDirectories(Path.of("target/workbench-examples").toAbsolutePath());
        Path workspace = root.resolve("examples/target/workbench-run/workspace");
        if (Files.exists(workspace)) {
            try (var files = Files.walk(workspace)) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        Path logging = Files.writeString(dir.resolve("logging.properties"), "handlers=java.util.logging.ConsoleHandler\n"
            + "java.util.logging.ConsoleHandler.level=FINE\norg.jkiss.dbeaver.model.qm.QMUtils.level=FINE\n");
        Path output = dir.resolve(application + ".txt");
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"),
            "examples.WorkbenchExample", application, System.getProperty("cassandra.host", "127.0.0.1"),
            System.getProperty("cassandra.port", "9042"), dir.toString())
            .directory(root.toFile()).redirectErrorStream(true).redirectOutput(output.toFile());
        pb.environment().put("JAVA_TOOL_OPTIONS", "-Djava.util.logging.config.file=" + logging);
        Process p = pb.start();
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.descendants().forEach(ProcessHandle::destroyForcibly);
            p.destroyForcibly();
        }
        String out = Files.readString(output);
        assertEquals(0, p.waitFor(), out);
        return out;
    }
}
