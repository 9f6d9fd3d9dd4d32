/*
 * Checks that an inventory access with no cache, with no handler, or unloaded after its tracker
 * was taken reports that it does not exist and hands out a tracker seeing no stacks, and that the
 * multi tracker skips such an inventory in every count and search while still reading the loaded
 * one.
 */
package com.fennerex.toms_storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tom.storagemod.inventory.IInventoryAccess.IInventoryChangeTracker;
import com.tom.storagemod.inventory.MultiInventoryAccess;
import com.tom.storagemod.inventory.PlatformInventoryAccess.BlockInventoryAccess;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class TomsStorageMixinTest {
    /**
     * A null entry is an empty slot; a null array gives a cache with no handler.
     */
    private static BlockInventoryAccess inventoryAt(String... slots) {
        return new BlockInventoryAccess(new BlockCapabilityCache<>(slots == null ? null : new IItemHandler() {
            @Override
            public int getSlots() {
                return slots.length;
            }

            @Override
            public String getStackInSlot(int slot) {
                return slots[slot];
            }
        }));
    }

    @Test
    void validAccessSeesItsInventory() {
        BlockInventoryAccess access = inventoryAt("minecraft:stone", null);

        assertTrue(access.exists());
        assertEquals(List.of("minecraft:stone"), access.tracker().streamWrappedStacks().toList());
    }

    @Test
    void accessWithoutCacheOrNoLongerValidReportsNothing() {
        BlockInventoryAccess withoutCache = new BlockInventoryAccess(null);
        assertFalse(withoutCache.exists());
        assertSame(withoutCache.tracker(), withoutCache.tracker());
        assertEquals(0, withoutCache.tracker().streamWrappedStacks().count());

        BlockInventoryAccess unloaded = inventoryAt("minecraft:stone");
        IInventoryChangeTracker delegate = unloaded.tracker();
        unloaded.onUnload();
        assertFalse(unloaded.exists());
        // The tracker handed out before the unload is still the one returned and must now see no
        // stacks.
        assertSame(delegate, unloaded.tracker());
        assertEquals(0, delegate.streamWrappedStacks().count());
    }

    @Test
    void multiTrackerSkipsUnloadedInventory() {
        MultiInventoryAccess.MultiChangeTracker tracker = (MultiInventoryAccess.MultiChangeTracker)
                new MultiInventoryAccess(Arrays.asList(inventoryAt((String[]) null), inventoryAt(null, "minecraft:stone")))
                        .tracker();

        tracker.multithreadProcessing();
        // The loaded tracker counts one change, its slots going from none to [empty, stone];
        // rereading them adds none and the unloaded inventory must add nothing.
        assertEquals(1, tracker.getChangeTracker());
        assertEquals(List.of("minecraft:stone"), tracker.streamWrappedStacks().toList());
        assertEquals(1, tracker.countItems("minecraft:stone"));
        // Slots are numbered within the inventory that matched: stone sits in slot 1, empty slot 0
        // is the first destination, and no slot follows 1.
        assertEquals(1, tracker.findSlot("minecraft:stone"));
        assertEquals(0, tracker.findSlotDest("minecraft:stone"));
        assertEquals(-1, tracker.findSlotAfter(1, "minecraft:stone"));
        assertEquals(1, tracker.findSlotDestAfter(0, "minecraft:stone"));
    }
}
