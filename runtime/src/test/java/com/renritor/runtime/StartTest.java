package com.renritor.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Starts the assembled runtime with the real application in a child JVM (under the test's display, e.g.
 * xvfb-run), with a probe bundle that prints the Window menu and the licence dialog.
 */
class StartTest {

    private static final Path ECLIPSE = Path.of("target/eclipse").toAbsolutePath();

    @Test
    void startOpensWindowThenEndsWithNoLicence() throws Exception {
        Result r = start("nolicense");
        assertEquals(100, r.exitCode, r.output);
        assertTrue(r.output.contains("[probe] Window menu: Open Perspective | Perspective |"), r.output);
        assertTrue(r.output.contains("[probe] dialog License: No valid license was found."), r.output);
    }

    @Test
    void licenseOptionReachesLicenseManagerWhichRefusesIt() throws Exception {
        Path license = Files.writeString(Files.createTempFile("renritor", ".lic"), "any licence text");
        Result r = start("license", "-license", license.toString());
        assertEquals(100, r.exitCode, r.output);
        assertTrue(r.output.contains("[probe] dialog License: No valid license was found in " + license + "."), r.output);
    }

    private record Result(int exitCode, String output) {
    }

    private static Result start(String name, String... args) throws IOException, InterruptedException {
        Path probe = Path.of("target/probe").toAbsolutePath();
        Path classes = probe.resolve("com/renritor/runtime/probe");
        Files.createDirectories(classes);
        Files.copy(Path.of("target/test-classes/com/renritor/runtime/probe/Probe.class"), classes.resolve("Probe.class"),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.createDirectories(probe.resolve("META-INF"));
        Files.writeString(probe.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
            + "Bundle-SymbolicName: renritor.probe\nBundle-Version: 1.0.0\nBundle-Activator: com.renritor.runtime.probe.Probe\n"
            + "Require-Bundle: org.eclipse.ui\nImport-Package: org.osgi.framework\n");

        Path run = Path.of("target/start-test", name).toAbsolutePath();
        Files.createDirectories(run.resolve("configuration"));
        String ini = Files.readString(ECLIPSE.resolve("configuration/config.ini"));
        Files.writeString(run.resolve("configuration/config.ini"),
            ini.replace("osgi.bundles=", "osgi.bundles=reference\\:file\\:" + probe + "/@start,\\\n "));

        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Drenritor.license.messageTimeoutMs=5000",
            "-cp", ECLIPSE.resolve("plugins/org.eclipse.osgi.jar") + ":" + ECLIPSE.resolve("boot"), "com.renritor.runtime.Boot",
            "-clean", "-consoleLog", "-configuration", run.resolve("configuration").toString(), "-data", run.resolve("workspace").toString()));
        cmd.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(run.resolve("output.txt").toFile());
        pb.environment().put("NO_AT_BRIDGE", "1");
        pb.environment().put("DBUS_SESSION_BUS_ADDRESS", "unix:path=/nonexistent");
        Process p = pb.start();
        if (!p.waitFor(300, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        return new Result(p.waitFor(), Files.readString(run.resolve("output.txt")));
    }
}
