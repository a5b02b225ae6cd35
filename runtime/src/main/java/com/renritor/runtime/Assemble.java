/*
 * Reads the class path once, sorting each entry as a bundle folder, a bundle jar, the framework
 * jar, a Batik-family jar or a plain jar. Bundles and the framework are copied or referenced at
 * once, while the other two groups are wrapped after the loop. Three shared collections tie the
 * steps together: kept names the plugins files to keep, bundles lists the config.ini references
 * with start suffixes, and bundleExports gathers the packages real bundles export. Plain jars are
 * wrapped last so their exports can leave out packages a real bundle already exports. Stale
 * plugins files are then deleted and config.ini is written.
 */
package com.renritor.runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Assembles the Eclipse runtime from the runtime module's class path (Maven hands it in as java.class.path):
 * every OSGi bundle (a jar, or a module's target/classes during "mvn test") goes into config.ini; the batik
 * jars are merged into the wrapper bundle org.apache.batik.css; commons-jxpath gets optional imports; any
 * other jar that is not a bundle is wrapped into one that exports its packages; influxdb-java's wrapper stands in for
 * the host's bundle org.jkiss.bundle.influxdb (the InfluxDB driver bundle that 003 reads its driver info from).
 * Usage: Assemble &lt;output folder&gt; &lt;application id&gt; &lt;product id&gt;
 */
public final class Assemble {

    /**
     * Maven artifact ids whose jars are merged into the single org.apache.batik.css wrapper
     * instead of being wrapped one by one.
     */
    private static final Set<String> BATIK_WRAPPED = Set.of("batik-css", "batik-util", "batik-i18n", "batik-constants",
        "batik-shared-resources", "xmlgraphics-commons", "xml-apis-ext", "commons-logging");
    private static final Map<String, String> START = Map.of("org.apache.felix.scr", "@2:start",
        "org.eclipse.equinox.common", "@2:start", "org.eclipse.equinox.event", "@2:start", "org.eclipse.core.runtime", "@start");
    /**
     * Artifacts whose wrapper takes a given symbolic name. Any other plain jar becomes
     * "wrapped.<artifactId>".
     */
    private static final Map<String, String> HOST_WRAPPERS = Map.of("influxdb-java", "org.jkiss.bundle.influxdb");

    public static void main(String[] args) throws IOException {
        Path out = Path.of(args[0]).toAbsolutePath();
        Path plugins = out.resolve("plugins");
        Files.createDirectories(plugins);
        Files.createDirectories(out.resolve("configuration"));
        Set<String> kept = new HashSet<>();
        List<String> bundles = new ArrayList<>();
        Set<String> bundleExports = new HashSet<>();
        List<File> batik = new ArrayList<>();
        List<File> plainJars = new ArrayList<>();

        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(entry);
            Manifest mf = readManifest(file);
            String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
            // A bundle folder is referenced in place, with "/" before the start suffix. A
            // non-bundle folder holding Boot.class gives only that class, copied to boot/ for the
            // launcher's plain class path. Other folders are skipped.
            if (file.isDirectory()) {
                if (bsn != null) {
                    collectExports(mf, bundleExports);
                    bundles.add(file.getAbsolutePath() + "/" + START.getOrDefault(name(bsn), ""));
                } else if (new File(file, "com/renritor/runtime/Boot.class").exists()) {
                    Path boot = out.resolve("boot/com/renritor/runtime/Boot.class");
                    Files.createDirectories(boot.getParent());
                    Files.copy(file.toPath().resolve("com/renritor/runtime/Boot.class"), boot, StandardCopyOption.REPLACE_EXISTING);
                }
                continue;
            }
            String artifactId = file.getParentFile().getParentFile().getName();
            if (bsn == null) {
                (BATIK_WRAPPED.contains(artifactId) ? batik : plainJars).add(file);
                continue;
            }
            collectExports(mf, bundleExports);
            // The framework jar gets a fixed name and no osgi.bundles entry, because the launcher
            // puts it on the class path itself (-cp .../org.eclipse.osgi.jar).
            if (name(bsn).equals("org.eclipse.osgi")) {
                copy(file, plugins.resolve("org.eclipse.osgi.jar"), kept);
                continue;
            }
            Path target = plugins.resolve(file.getName());
            // Each import clause becomes optional, so "a.b;version=1" turns into
            // "a.b;version=1;resolution:=optional". The jar is rewritten on each run, and writeJar
            // does not touch kept, so its name is added here.
            if (artifactId.equals("commons-jxpath")) {
                String imports = mf.getMainAttributes().getValue("Import-Package");
                mf.getMainAttributes().putValue("Import-Package", String.join(",",
                    splitClauses(imports).stream().map(c -> c + ";resolution:=optional").toList()));
                writeJar(List.of(file), mf, target, null);
                kept.add(target.getFileName().toString());
            } else {
                copy(file, target, kept);
            }
            bundles.add(target + START.getOrDefault(name(bsn), ""));
        }

        // Entries from the Batik-family jars are merged, and the first jar on the class path wins
        // a duplicate path. The two SAC packages are left out of both the content and the exports
        // and are imported at version 1.3.0 instead.
        if (!batik.isEmpty()) {
            Path target = plugins.resolve("org.apache.batik.css_1.17.0.jar");
            Set<String> exclude = Set.of("org.w3c.css.sac", "org.w3c.css.sac.helpers");
            writeJar(batik, wrapManifest("org.apache.batik.css", "1.17.0", packagesOf(batik, exclude),
                "org.w3c.css.sac;version=\"1.3.0\",org.w3c.css.sac.helpers;version=\"1.3.0\""), target, exclude);
            kept.add(target.getFileName().toString());
            bundles.add(target.toString());
        }
        // Each plain jar exports only the packages no real bundle exports. For example, a jar
        // holding org.x and org.y, where a bundle already exports org.y, exports only org.x, at
        // the jar's converted version.
        for (File jar : plainJars) {
            String artifactId = jar.getParentFile().getParentFile().getName();
            String version = osgiVersion(jar.getParentFile().getName());
            String bsn = HOST_WRAPPERS.getOrDefault(artifactId, "wrapped." + artifactId);
            Path target = plugins.resolve(bsn + "_" + version + ".jar");
            Manifest mf = wrapManifest(bsn, version, packagesOf(List.of(jar), bundleExports), null);
            mf.getMainAttributes().putValue("Bundle-Name", artifactId);
            writeJar(List.of(jar), mf, target, null);
            kept.add(target.getFileName().toString());
            bundles.add(target.toString());
        }
        // Removes plugins files that were neither written nor copied in this run, such as
        // leftovers from an earlier class path.
        try (var stale = Files.list(plugins)) {
            for (Path p : stale.filter(p -> !kept.contains(p.getFileName().toString())).toList()) {
                Files.delete(p);
            }
        }

        StringBuilder ini = new StringBuilder("osgi.bundles=");
        for (int i = 0; i < bundles.size(); i++) {
            // The first reference follows "osgi.bundles=" directly; each later one starts with
            // ",\" and a newline plus a space. Colons in paths are escaped for properties syntax.
            ini.append(i == 0 ? "" : ",\\\n ").append("reference\\:file\\:").append(bundles.get(i).replace(":", "\\:"));
        }
        ini.append("\nosgi.bundles.defaultStartLevel=4\n")
            .append("eclipse.application=").append(args[1]).append('\n')
            .append("eclipse.product=").append(args[2]).append('\n');
        Files.writeString(out.resolve("configuration/config.ini"), ini);
        System.out.println("Eclipse runtime assembled in " + out + ": " + bundles.size() + " bundles");
    }

    private static String name(String bsn) {
        // Drops directives, so "org.foo;singleton:=true" becomes "org.foo".
        return bsn.split(";")[0].trim();
    }

    /**
     * Returns null for a folder without META-INF/MANIFEST.MF and, through getManifest, for a jar
     * without a manifest. Jars are opened without signature checking.
     */
    private static Manifest readManifest(File file) throws IOException {
        if (file.isDirectory()) {
            File mf = new File(file, "META-INF/MANIFEST.MF");
            if (!mf.exists()) {
                return null;
            }
            try (InputStream in = Files.newInputStream(mf.toPath())) {
                return new Manifest(in);
            }
        }
        try (JarFile jar = new JarFile(file, false)) {
            return jar.getManifest();
        }
    }

    private static void copy(File from, Path to, Set<String> kept) throws IOException {
        // The name is recorded even when the copy is skipped, so cleanup keeps the file. The copy
        // happens only when the target is missing, differs in size or is older than the source.
        kept.add(to.getFileName().toString());
        if (!Files.exists(to) || Files.size(to) != from.length() || Files.getLastModifiedTime(to).toMillis() < from.lastModified()) {
            Files.copy(from.toPath(), to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Splits a manifest header into its clauses (commas inside quotes do not split). */
    private static List<String> splitClauses(String header) {
        // Null gives an empty list. A quote character toggles quoting and is kept, so
        // 'a;version="[1,2)",b' splits into 'a;version="[1,2)"' and 'b'.
        List<String> clauses = new ArrayList<>();
        if (header == null) {
            return clauses;
        }
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (char c : header.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ',' && !quoted) {
                clauses.add(cur.toString().trim());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        clauses.add(cur.toString().trim());
        return clauses;
    }

    private static void collectExports(Manifest mf, Set<String> exports) {
        for (String clause : splitClauses(mf.getMainAttributes().getValue("Export-Package"))) {
            // Parts without "=" are package names. A clause can share attributes across several
            // packages, so "p1;p2;version=1" adds p1 and p2. Attributes and ":=" directives both
            // contain "=" and are skipped.
            for (String part : clause.split(";")) {
                if (!part.contains("=")) {
                    exports.add(part.trim());
                }
            }
        }
    }

    private static Set<String> packagesOf(List<File> jars, Set<String> exclude) throws IOException {
        Set<String> packages = new TreeSet<>();
        for (File f : jars) {
            try (JarFile jar = new JarFile(f, false)) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String n = e.nextElement().getName();
                    int slash = n.lastIndexOf('/');
                    // Class files at the jar root (no slash) and under META-INF, such as
                    // multi-release copies, add no package. The TreeSet keeps the Export-Package
                    // order sorted and the same from run to run.
                    if (n.endsWith(".class") && slash > 0 && !n.startsWith("META-INF/")) {
                        String pkg = n.substring(0, slash).replace('/', '.');
                        if (!exclude.contains(pkg)) {
                            packages.add(pkg);
                        }
                    }
                }
            }
        }
        return packages;
    }

    private static Manifest wrapManifest(String bsn, String version, Set<String> packages, String imports) {
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", bsn);
        a.putValue("Bundle-Version", version);
        if (!packages.isEmpty()) {
            // Every package is exported at the bundle's own version. An empty set writes no
            // Export-Package header.
            a.putValue("Export-Package", String.join(",", packages.stream().map(p -> p + ";version=\"" + version + "\"").toList()));
        }
        if (imports != null) {
            a.putValue("Import-Package", imports);
        }
        a.putValue("DynamicImport-Package", "*");
        return mf;
    }

    /** Writes the jars' entries (first one wins, no signatures, no classes of the excluded packages) under a new manifest. */
    private static void writeJar(List<File> jars, Manifest mf, Path target, Set<String> excludePackages) throws IOException {
        // The output stream writes the new manifest first, so each jar's own manifest is
        // pre-marked as seen and skipped. Signature files are dropped because they would no longer
        // match the rewritten jar. Directory entries are not copied, and later jars lose any path
        // already written.
        Set<String> seen = new HashSet<>(Set.of("META-INF/MANIFEST.MF"));
        try (OutputStream os = Files.newOutputStream(target); JarOutputStream out = new JarOutputStream(os, mf)) {
            for (File f : jars) {
                try (JarFile jar = new JarFile(f, false)) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry entry = e.nextElement();
                        String n = entry.getName();
                        int slash = n.lastIndexOf('/');
                        if (entry.isDirectory() || !seen.add(n) || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")
                            || (excludePackages != null && slash > 0 && excludePackages.contains(n.substring(0, slash).replace('/', '.')))) {
                            continue;
                        }
                        out.putNextEntry(new ZipEntry(n));
                        try (InputStream in = jar.getInputStream(entry)) {
                            in.transferTo(out);
                        }
                        out.closeEntry();
                    }
                }
            }
        }
    }

    /** A Maven version as an OSGi version: up to three numbers, the rest as qualifier. */
    static String osgiVersion(String version) {
        // A limit of 4 keeps everything after the third separator in one part. For example,
        // "1.2.3.4.5" splits into 1, 2, 3 and "4.5".
        String[] parts = version.split("[.\\-]", 4);
        StringBuilder v = new StringBuilder();
        int i = 0;
        // Stops at the first part that is not all digits and fills missing numbers with 0, so "7"
        // becomes "7.0.0". parseInt drops leading zeros, so "08" becomes 8.
        for (; i < 3; i++) {
            String p = i < parts.length ? parts[i] : "0";
            if (!p.matches("\\d+")) {
                break;
            }
            v.append(i == 0 ? "" : ".").append(Integer.parseInt(p));
        }
        for (int j = i; j < 3; j++) {
            v.append(j == 0 ? "0" : ".0");
        }
        if (i < parts.length) {
            String q = String.join("_", java.util.Arrays.copyOfRange(parts, i, parts.length)).replaceAll("[^A-Za-z0-9_-]", "_");
            if (!q.isEmpty()) {
                v.append('.').append(q);
            }
        }
        return v.toString();
    }
}
