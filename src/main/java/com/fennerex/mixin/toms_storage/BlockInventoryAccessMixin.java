/*
 * Guards two methods of PlatformInventoryAccess.BlockInventoryAccess with head injections that run
 * before the capability cache is touched. When the shadowed itemCache is null or valid is false,
 * tracker() returns the instance's own tracker pointed at InventoryChangeTracker.NULL, and
 * exists() returns false. Otherwise both original methods run unchanged.
 */
package com.fennerex.mixin.toms_storage;

import com.fennerex.FenneRex;
import com.tom.storagemod.inventory.IInventoryAccess;
import com.tom.storagemod.inventory.InventoryChangeTracker;
import com.tom.storagemod.inventory.PlatformInventoryAccess;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fixes crashes caused by a missing or invalid {@code BlockCapabilityCache}.
 * Adds null/valid checks before cache access to prevent crashes.
 */
@Mixin(value = PlatformInventoryAccess.BlockInventoryAccess.class, remap = false)
public abstract class BlockInventoryAccessMixin {

    @Shadow
    private boolean valid;

    @Shadow
    private BlockCapabilityCache<IItemHandler, Direction> itemCache;

    @Shadow
    private IInventoryAccess.IInventoryChangeTracker.Delegate tracker;

    @Inject(method = "tracker", at = @At("HEAD"), cancellable = true)
    private void fennerex_checkValidBeforeTracker(CallbackInfoReturnable<IInventoryAccess.IInventoryChangeTracker> cir) {
        // Either condition alone triggers the fallback; for example, a non-null cache with valid
        // false still skips the original method.
        if (itemCache == null || !valid) {
            FenneRex.LOGGER.debug(
                    "FenneRex: Prevented invalid cache access in tracker() [Tom's Storage]");
            // Reuses the shadowed tracker object instead of creating one, so this line depends on
            // tracker being non-null; only the cache and the flag are checked.
            tracker.setDelegate(InventoryChangeTracker.NULL);
            cir.setReturnValue(tracker);
        }
    }

    @Inject(method = "exists", at = @At("HEAD"), cancellable = true)
    private void fennerex_checkValidBeforeExists(CallbackInfoReturnable<Boolean> cir) {
        if (itemCache == null || !valid) {
            FenneRex.LOGGER.debug(
                    "FenneRex: Prevented invalid cache access in exists() [Tom's Storage]");
            // Reports nothing present instead of querying the cache.
            cir.setReturnValue(false);
        }
    }
}
