package com.fennerex.mixin.packanalytics;

import com.fennerex.compat.bcc.BCCHelper;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * PackAnalytics BCCCompat - Shim for BCC compatibility.
 * <p>
 * Redirects the getBCCVersion() method to use BCCHelper which doesn't crash.
 */
@Mixin(targets = "toni.packanalytics.BCCCompat", remap = false)
public class BCCCompatMixin {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Static and unsynchronized, so concurrent first calls may log more than once; afterwards
     * nothing is logged.
     */
    private static boolean hasLogged = false;

    /**
     * Intercept getBCCVersion() and use our shim instead.
     * Using require=0 to indicate this injection is optional if the method doesn't exist.
     */
    @Inject(method = "getBCCVersion", at = @At("HEAD"), cancellable = true, require = 0)
    private static void fennerex$guardGetBCCVersion(CallbackInfoReturnable<String> cir) {
        try {
            String version = BCCHelper.getVersion();
            if (!hasLogged) {
                LOGGER.info("[FenneRex] PackAnalytics BCC integration handled. Version: {}", version);
                hasLogged = true;
            }
            // Always cancels the original method, so its own BCC lookup never runs.
            cir.setReturnValue(version);
        } catch (Throwable t) {
            if (!hasLogged) {
                LOGGER.warn("[FenneRex] PackAnalytics BCC integration error: {}. Using fallback.", t.getMessage());
                hasLogged = true;
            }
            // Same fallback string BCCHelper uses, so callers see one value for "not available".
            cir.setReturnValue("unknown");
        }
    }
}
