package com.fennerex.mixin.toms_storage;

import com.tom.storagemod.inventory.IInventoryAccess;
import com.tom.storagemod.inventory.InventoryChangeTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Fixes Tom's Storage MultiChangeTracker IllegalStateException.
 *
 * <p>The issue: MultiChangeTracker implements IInventoryChangeTracker wrapping multiple inventory
 * trackers. When some inventories are unloaded/not available, calling tracker() on those
 * inventories throws IllegalStateException. The code calls tracker() directly without
 * try-catch, causing crashes.
 *
 * <p>This mixin wraps calls to tracker() with a try-catch and a fallback to prevent crashes.
 */
@Mixin(
    targets =
        "com.tom.storagemod.inventory.MultiInventoryAccess$MultiChangeTracker",
    priority = 1500,
    remap = false)
public abstract class MultiChangeTrackerMixin {

  /**
   * Redirect for tracker() calls in getChangeTracker() method.
   * This is the direct fix for the IllegalStateException.
   */
  @Redirect(
      method = "getChangeTracker",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lcom/tom/storagemod/inventory/IInventoryAccess;tracker()Lcom/tom/storagemod/inventory/IInventoryAccess$IInventoryChangeTracker;"))
  private IInventoryAccess.IInventoryChangeTracker fennerex_safeTrackerInGetChangeTracker(
      IInventoryAccess access) {
    // Each redirect only passes its method name; the handler does not currently use it.
    return fennerex_safeTracker(access, "getChangeTracker");
  }

  /**
   * Redirect for tracker() calls in multithreadProcessing() method.
   */
  @Redirect(
      method = "multithreadProcessing",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lcom/tom/storagemod/inventory/IInventoryAccess;tracker()Lcom/tom/storagemod/inventory/IInventoryAccess$IInventoryChangeTracker;"))
  private IInventoryAccess.IInventoryChangeTracker fennerex_safeTrackerInMultithreadProcessing(
      IInventoryAccess access) {
    // Runs on whatever thread the caller uses; the fallback holds no state, so concurrent calls
    // need no locking.
    return fennerex_safeTracker(access, "multithreadProcessing");
  }

  /**
   * Same fallback as above, applied to each tracker() call inside streamWrappedStacks.
   */
  @Redirect(
      method = "streamWrappedStacks",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lcom/tom/storagemod/inventory/IInventoryAccess;tracker()Lcom/tom/storagemod/inventory/IInventoryAccess$IInventoryChangeTracker;"))
  private IInventoryAccess.IInventoryChangeTracker fennerex_safeTrackerInStreamWrappedStacks(
      IInventoryAccess access) {
    return fennerex_safeTracker(access, "streamWrappedStacks");
  }

  /**
   * Same fallback for countItems: when a tracker is unavailable, the NULL tracker stands in for
   * that inventory instead of throwing.
   */
  @Redirect(
      method = "countItems",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lcom/tom/storagemod/inventory/IInventoryAccess;tracker()Lcom/tom/storagemod/inventory/IInventoryAccess$IInventoryChangeTracker;"))
  private IInventoryAccess.IInventoryChangeTracker fennerex_safeTrackerInCountItems(
      IInventoryAccess access) {
    return fennerex_safeTracker(access, "countItems");
  }

  /**
   * Same fallback for findSlot, so one unavailable inventory does not abort the search over the
   * others.
   */
  @Redirect(
      method = "findSlot",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lcom/tom/storagemod/inventory/IInventoryAccess;tracker()Lcom/tom/storagemod/inventory/IInventoryAccess$IInventoryChangeTracker;"))
  private IInventoryAccess.IInventoryChangeTracker fennerex_safeTrackerInFindSlot(
      IInventoryAccess access) {
    return fennerex_safeTracker(access, "findSlot");
  }

  /**
   * Same fallback for findSlotDest.
   */
  @Redirect(
      method = "findSlotDest",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lcom/tom/storagemod/inventory/IInventoryAccess;tracker()Lcom/tom/storagemod/inventory/IInventoryAccess$IInventoryChangeTracker;"))
  private IInventoryAccess.IInventoryChangeTracker fennerex_safeTrackerInFindSlotDest(
      IInventoryAccess access) {
    return fennerex_safeTracker(access, "findSlotDest");
  }

  /**
   * Same fallback for findSlotAfter.
   */
  @Redirect(
      method = "findSlotAfter",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lcom/tom/storagemod/inventory/IInventoryAccess;tracker()Lcom/tom/storagemod/inventory/IInventoryAccess$IInventoryChangeTracker;"))
  private IInventoryAccess.IInventoryChangeTracker fennerex_safeTrackerInFindSlotAfter(
      IInventoryAccess access) {
    return fennerex_safeTracker(access, "findSlotAfter");
  }

  /**
   * Same fallback for findSlotDestAfter.
   */
  @Redirect(
      method = "findSlotDestAfter",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lcom/tom/storagemod/inventory/IInventoryAccess;tracker()Lcom/tom/storagemod/inventory/IInventoryAccess$IInventoryChangeTracker;"))
  private IInventoryAccess.IInventoryChangeTracker fennerex_safeTrackerInFindSlotDestAfter(
      IInventoryAccess access) {
    return fennerex_safeTracker(access, "findSlotDestAfter");
  }

  /**
   * Safely gets the change tracker from an inventory access, returning a null tracker
   * if obtaining it fails.
   *
   * @param access The inventory access to get tracker from
   * @param methodName The name of the method calling this
   * @return The change tracker, or the NULL tracker if unavailable
   */
  private IInventoryAccess.IInventoryChangeTracker fennerex_safeTracker(
      IInventoryAccess access, String methodName) {
    // Every failure is swallowed without logging, so repeated fallbacks leave no trace.
    try {
      // The original code calls tracker() directly which throws IllegalStateException
      // when the inventory is unavailable
      return access.tracker();
    } catch (IllegalStateException e) {
      // The tracker cannot be obtained because the inventory is unavailable.
      // Returning NULL tracker prevents the crash while allowing normal operation.
      return InventoryChangeTracker.NULL;
    } catch (Throwable t) {
      // Catch any other unexpected errors
      return InventoryChangeTracker.NULL;
    }
  }
}
