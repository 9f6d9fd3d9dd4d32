// Small working replacement for PackAnalytics' BCCCompat, written from how the mod's mixin uses it.
package toni.packanalytics;

import dev.wuffs.bcc.BetterCompatibilityChecker;

public class BCCCompat {
    /** Calls BCC's API directly, so it fails where BCC is missing, differs or has no status. */
    public static String getBCCVersion() {
        return BetterCompatibilityChecker.getBetterStatus().version();
    }
}
