/*
 * Two end-to-end tests that launch the runtime through RuntimeProcess with the Probe bundle and
 * check exit code 100 and the probe's printed lines, first without and then with a -license
 * option.
 */
package com.renritor.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.renritor.runtime.RuntimeProcess.Result;
import com.renritor.runtime.probe.Probe;

import org.junit.jupiter.api.Test;

/** Starts the real application in the runtime; the probe prints the Window menu and the licence dialog. */
class StartTest {

    @Test
    void startOpensWindowThenEndsWithNoLicence() throws Exception {
        // Each test uses its own run name, so their directories under target/runtime-process do
        // not collide.
        Result r = RuntimeProcess.start("nolicense", Probe.class);
        assertEquals(100, r.exitCode(), r.output());
        assertTrue(r.output().contains("[probe] Window menu: Open Perspective | Perspective |"), r.output());
        assertTrue(r.output().contains("[probe] dialog License: No valid license was found."), r.output());
    }

    @Test
    void licenseOptionReachesLicenseManagerWhichRefusesIt() throws Exception {
        // The file's content is arbitrary; the expected message contains this exact path, which
        // proves the option reached the licence check.
        Path license = Files.writeString(Files.createTempFile("renritor", ".lic"), "any licence text");
        Result r = RuntimeProcess.start("license", Probe.class, "-license", license.toString());
        assertEquals(100, r.exitCode(), r.output());
        assertTrue(r.output().contains("[probe] dialog License: No valid license was found in " + license + "."), r.output());
    }
}
