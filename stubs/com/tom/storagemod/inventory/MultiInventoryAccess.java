// Small working replacement for Tom's Simple Storage's MultiInventoryAccess, written from how the mod's mixins use
// it: several inventories read as one.
package com.tom.storagemod.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class MultiInventoryAccess implements IInventoryAccess {
    private final List<IInventoryAccess> inventories;
    private final MultiChangeTracker tracker = new MultiChangeTracker();

    public MultiInventoryAccess(List<IInventoryAccess> inventories) {
        this.inventories = inventories;
    }

    @Override
    public IInventoryChangeTracker tracker() {
        return tracker;
    }

    /** Asks each inventory's tracker in turn; a find gives the first inventory's slot that fits. */
    public class MultiChangeTracker implements IInventoryChangeTracker {
        @Override
        public long getChangeTracker() {
            long changes = 0;
            for (IInventoryAccess inventory : inventories) {
                changes += inventory.tracker().getChangeTracker();
            }
            return changes;
        }

        /** Refreshes every inventory's tracker at once. */
        public void multithreadProcessing() {
            List<IInventoryChangeTracker> trackers = new ArrayList<>();
            for (IInventoryAccess inventory : inventories) {
                trackers.add(inventory.tracker());
            }
            trackers.parallelStream().forEach(IInventoryChangeTracker::getChangeTracker);
        }

        @Override
        public Stream<String> streamWrappedStacks() {
            Stream<String> stacks = Stream.empty();
            for (IInventoryAccess inventory : inventories) {
                stacks = Stream.concat(stacks, inventory.tracker().streamWrappedStacks());
            }
            return stacks;
        }

        public long countItems(String item) {
            long count = 0;
            for (IInventoryAccess inventory : inventories) {
                count += inventory.tracker().streamWrappedStacks().filter(item::equals).count();
            }
            return count;
        }

        public int findSlot(String item) {
            for (IInventoryAccess inventory : inventories) {
                int slot = inventory.tracker().findSlotAfter(-1, item);
                if (slot >= 0) {
                    return slot;
                }
            }
            return -1;
        }

        public int findSlotDest(String item) {
            for (IInventoryAccess inventory : inventories) {
                int slot = inventory.tracker().findSlotDestAfter(-1, item);
                if (slot >= 0) {
                    return slot;
                }
            }
            return -1;
        }

        @Override
        public int findSlotAfter(int after, String item) {
            for (IInventoryAccess inventory : inventories) {
                int slot = inventory.tracker().findSlotAfter(after, item);
                if (slot >= 0) {
                    return slot;
                }
            }
            return -1;
        }

        @Override
        public int findSlotDestAfter(int after, String item) {
            for (IInventoryAccess inventory : inventories) {
                int slot = inventory.tracker().findSlotDestAfter(after, item);
                if (slot >= 0) {
                    return slot;
                }
            }
            return -1;
        }
    }
}
