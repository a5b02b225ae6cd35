/*
 * Launches the assembled OSGi runtime in a child JVM with an extra probe bundle, then returns the
 * child's exit code and everything it printed. start first builds a run directory named after the
 * test. In it goes an unpacked bundle: the compiled classes of the activator's package plus a
 * generated manifest. It also writes a copy of the runtime's config.ini that puts this bundle
 * first in the bundle list with @start. Boot then runs against that configuration and a fresh
 * workspace, with stdout and stderr merged into output.txt. The file is read back only after the
 * process has ended or been killed after 300 seconds.
 */
package com.renritor.runtime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the assembled runtime (target/eclipse) in a child JVM, under the test's display (xvfb-run), with a probe
 * bundle made of the test classes in the package of the given BundleActivator: it is started with the runtime and
 * sees every bundle's exported packages. The application's licence message closes after 5 s, then it exits (100).
 */
final class RuntimeProcess {

    /**
     * Resolved against the test JVM's working directory, so the tests have to run from the
     * directory that holds target/eclipse.
     */
    private static final Path ECLIPSE = Path.of("target/eclipse").toAbsolutePath();

    /**
     * exitCode is the status returned by the final waitFor; output is the whole text of both
     * streams.
     */
    record Result(int exitCode, String output) {
    }

    static Result start(String name, Class<?> probeActivator, String... args) throws IOException, InterruptedException {
        Path run = Path.of("target/runtime-process", name).toAbsolutePath();
        // The package as a relative path, e.g. com.renritor.runtime.probe becomes
        // com/renritor/runtime/probe; it is used both to find the compiled classes and to lay them
        // out inside the bundle.
        String pkg = probeActivator.getPackageName().replace('.', '/');
        Path probe = run.resolve("probe");
        Files.createDirectories(probe.resolve(pkg));
        try (var classes = Files.list(Path.of("target/test-classes", pkg))) {
            // Only files directly in that directory are copied, subpackages are not; nested
            // classes such as Probe$1.class sit in the same directory and are included.
            for (Path c : classes.filter(p -> p.toString().endsWith(".class")).toList()) {
                // REPLACE_EXISTING lets a rerun with the same name overwrite the earlier copy
                // instead of failing.
                Files.copy(c, probe.resolve(pkg).resolve(c.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.createDirectories(probe.resolve("META-INF"));
        // DynamicImport-Package: * lets the probe load classes from any exported package when
        // first used, without naming each one.
        Files.writeString(probe.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
            + "Bundle-SymbolicName: probe." + name + "\nBundle-Version: 1.0.0\nBundle-Activator: " + probeActivator.getName()
            + "\nRequire-Bundle: org.jkiss.dbeaver.stubs\nImport-Package: org.osgi.framework\nDynamicImport-Package: *\n");

        Files.createDirectories(run.resolve("configuration"));
        String ini = Files.readString(ECLIPSE.resolve("configuration/config.ini"));
        // The colons are escaped for the properties format, and the trailing backslash-newline
        // continues the existing list after the probe entry. If config.ini has no osgi.bundles=
        // key, the copy is unchanged and the probe is never installed.
        Files.writeString(run.resolve("configuration/config.ini"),
            ini.replace("osgi.bundles=", "osgi.bundles=reference\\:file\\:" + probe + "/@start,\\\n "));

        // Uses the same java binary as the test JVM; -clean drops cached framework state in this
        // configuration directory, and -consoleLog sends the framework log to the console, so it
        // lands in output.txt.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Drenritor.license.messageTimeoutMs=5000",
            "-cp", ECLIPSE.resolve("plugins/org.eclipse.osgi.jar") + ":" + ECLIPSE.resolve("boot"), "com.renritor.runtime.Boot",
            "-clean", "-consoleLog", "-configuration", run.resolve("configuration").toString(), "-data", run.resolve("workspace").toString()));
        // Caller arguments follow the runtime's own options.
        cmd.addAll(List.of(args));
        Path output = run.resolve("output.txt");
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output.toFile());
        // Both variables keep GTK from reaching the accessibility bridge and a session bus, which
        // the headless test display does not provide.
        pb.environment().put("NO_AT_BRIDGE", "1");
        pb.environment().put("DBUS_SESSION_BUS_ADDRESS", "unix:path=/nonexistent");
        Process p = pb.start();
        // On timeout the child is killed; the second waitFor then returns the status of the killed
        // process, so a hang shows up as a wrong exit code rather than an exception.
        if (!p.waitFor(300, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        return new Result(p.waitFor(), Files.readString(output));
    }
}
