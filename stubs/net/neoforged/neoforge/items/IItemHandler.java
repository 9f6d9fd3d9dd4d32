// Plain stand-in for NeoForge's IItemHandler (NeoForge is not rebuilt): an inventory's slots, each holding an
// item id, or null where the slot is empty.
package net.neoforged.neoforge.items;

public interface IItemHandler {
    int getSlots();

    /**
     * This returns an id or null, while NeoForge's returns an ItemStack, empty rather than null.
     */
    String getStackInSlot(int slot);
}
