package com.fennerex.compat.bcc;

import org.jetbrains.annotations.Nullable;

/**
 * BCCHelper - Shim for BetterCompatibilityChecker compatibility.
 * <p>
 * Looks up dev.wuffs.bcc.BetterCompatibilityChecker reflectively and caches the
 * name and version of its status, so callers never fail when the mod is missing
 * or its API differs.
 */
public class BCCHelper {

    @Nullable
    private static String cachedName = null;

    @Nullable
    private static String cachedVersion = null;

    private static boolean initialized = false;
    private static boolean available = false;

    /**
     * Get the BCC status version, or "unknown" if not available.
     */
    public static String getVersion() {
        ensureInitialized();
        return cachedVersion != null ? cachedVersion : "unknown";
    }

    /**
     * Get the BCC status name, or "unknown" if not available.
     */
    public static String getName() {
        ensureInitialized();
        return cachedName != null ? cachedName : "unknown";
    }

    /**
     * Check if the BCC status could be read.
     */
    public static boolean isAvailable() {
        ensureInitialized();
        return available;
    }

    private static void ensureInitialized() {
        if (initialized) return;
        // Set before the lookup so a failed lookup is never retried; later calls return the cached
        // "unknown" values.
        initialized = true;

        // Throwable, not Exception, because a missing class can also surface as a linkage error.
        try {
            // Read the status from BCC via reflection
            Class<?> bccClass = Class.forName("dev.wuffs.bcc.BetterCompatibilityChecker");
            // Static method, so invoke receives null as the target; a missing class or method
            // throws and lands in the catch.
            Object betterStatus = bccClass.getMethod("getBetterStatus").invoke(null);

            if (betterStatus != null) {
                Class<?> statusClass = betterStatus.getClass();
                // A non-String result throws ClassCastException, which the catch absorbs, leaving
                // available false.
                cachedName = (String) statusClass.getMethod("name").invoke(betterStatus);
                cachedVersion = (String) statusClass.getMethod("version").invoke(betterStatus);
                // Set only after both reads succeed. If the version read fails, the name stays
                // cached and available stays false.
                available = true;
            }
        } catch (Throwable ignored) {
            // Silently ignore any errors - this shim just prevents crashes
        }
    }
}
