// Small working replacement for Tom's Simple Storage's InventoryChangeTracker, written from how the mod's mixins
// use it: a tracker over the slots of an IItemHandler.
package com.tom.storagemod.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.neoforged.neoforge.items.IItemHandler;

public class InventoryChangeTracker implements IInventoryAccess.IInventoryChangeTracker {
    /** The tracker of no inventory: it reports nothing. */
    public static final InventoryChangeTracker NULL = new InventoryChangeTracker(null);

    private final IItemHandler handler;
    private List<String> lastSeen = List.of();
    private long changes;

    public InventoryChangeTracker(IItemHandler handler) {
        this.handler = handler;
    }

    private List<String> slots() {
        List<String> slots = new ArrayList<>();
        for (int slot = 0; handler != null && slot < handler.getSlots(); slot++) {
            slots.add(handler.getStackInSlot(slot));
        }
        return slots;
    }

    @Override
    public synchronized long getChangeTracker() {
        List<String> slots = slots();
        if (!slots.equals(lastSeen)) {
            lastSeen = slots;
            changes++;
        }
        return changes;
    }

    @Override
    public Stream<String> streamWrappedStacks() {
        return slots().stream().filter(Objects::nonNull);
    }

    @Override
    public int findSlotAfter(int after, String item) {
        return find(after, item::equals);
    }

    @Override
    public int findSlotDestAfter(int after, String item) {
        return find(after, stack -> stack == null || stack.equals(item));
    }

    private int find(int after, Predicate<String> fits) {
        List<String> slots = slots();
        for (int slot = after + 1; slot < slots.size(); slot++) {
            if (fits.test(slots.get(slot))) {
                return slot;
            }
        }
        return -1;
    }
}
