package com.fennerex.packanalytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fennerex.compat.bcc.BCCHelper;

import org.junit.jupiter.api.Test;

import toni.packanalytics.BCCCompat;

/** In a JVM of its own, since BCCHelper reads BCC once. */
class BCCCompatMixinNoStatusTest {
    @Test
    void versionIsUnknownWithoutBccStatus() {
        // With no config/bcc.properties in the working folder, the status is null and the version
        // "unknown".
        assertEquals("unknown", BCCCompat.getBCCVersion());
        assertFalse(BCCHelper.isAvailable());
    }
}
