/*
 * Writes config/bcc.properties in the working directory with a modpack name and version, then
 * expects BCCCompat's version and BCCHelper's name and availability to come from it; the file is
 * deleted in finally so later runs start without it.
 */
package com.fennerex.packanalytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennerex.compat.bcc.BCCHelper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import toni.packanalytics.BCCCompat;

class BCCCompatMixinTest {
    @Test
    void versionComesFromBccStatus() throws Exception {
        Path config = Files.createDirectories(Path.of("config")).resolve("bcc.properties");
        Files.writeString(config, "modpackName=Obscura\nmodpackVersion=2.4.1\n");
        try {
            assertEquals("2.4.1", BCCCompat.getBCCVersion());
            assertEquals("Obscura", BCCHelper.getName());
            assertTrue(BCCHelper.isAvailable());
        } finally {
            Files.delete(config);
        }
    }
}
