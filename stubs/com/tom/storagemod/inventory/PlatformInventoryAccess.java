// Small working replacement for Tom's Simple Storage's PlatformInventoryAccess, written from how the mod's mixins
// use it: the access to an inventory at a block, through NeoForge's capability cache.
package com.tom.storagemod.inventory;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.items.IItemHandler;

public class PlatformInventoryAccess {
    public static class BlockInventoryAccess implements IInventoryAccess {
        private boolean valid = true;
        private BlockCapabilityCache<IItemHandler, Direction> itemCache;
        private IInventoryAccess.IInventoryChangeTracker.Delegate tracker =
                new IInventoryAccess.IInventoryChangeTracker.Delegate();
        private InventoryChangeTracker inventoryTracker;

        /** A null cache is an access whose cache was never made. */
        public BlockInventoryAccess(BlockCapabilityCache<IItemHandler, Direction> itemCache) {
            this.itemCache = itemCache;
        }

        /** The block's chunk unloaded: the access is no longer valid. */
        public void onUnload() {
            valid = false;
        }

        @Override
        public IInventoryAccess.IInventoryChangeTracker tracker() {
            IItemHandler items = itemCache.getCapability();
            if (items == null) {
                throw new IllegalStateException("No inventory is loaded at the block");
            }
            // The cache holds one inventory, so one tracker keeps counting its changes.
            if (inventoryTracker == null) {
                inventoryTracker = new InventoryChangeTracker(items);
            }
            tracker.setDelegate(inventoryTracker);
            return tracker;
        }

        public boolean exists() {
            return itemCache.getCapability() != null;
        }
    }
}
