/*
 * Checks that CarryOnData treats a null tag, or a tag whose map is null, as empty data: each
 * getter gives an empty tag, empty string, 0 or false, clone gives empty data, and setters then
 * store and return their values, while a healthy tag still clones with its block and tick.
 */
package com.fennerex.carryon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

import tschipp.carryon.common.carry.CarryOnData;

class CarryOnDataMixinTest {
    @Test
    void dataOnNullTagWorksFromEveryAccessor() {
        // A non-empty tag, so the block entity and entity content checks fail if the getters hand
        // back an empty tag instead of the one set.
        CompoundTag chest = new CompoundTag();
        chest.putInt("slots", 27);
        assertEquals(new CompoundTag(), new CarryOnData(null).getNbt());
        assertEquals(new CompoundTag(), new CarryOnData(null).getContentNbt());
        assertEquals(new CompoundTag(), new CarryOnData(null).getBlockEntity());
        assertEquals(new CompoundTag(), new CarryOnData(null).clone().getNbt());
        assertEquals("", new CarryOnData(null).getBlock());
        assertEquals("", new CarryOnData(null).getEntity());
        assertEquals(0, new CarryOnData(null).getTick());
        assertFalse(new CarryOnData(null).isKeyPressed());

        CarryOnData data = new CarryOnData(null);
        data.setTick(5);
        assertEquals(5, data.getTick());
        data = new CarryOnData(null);
        data.setKeyPressed(true);
        assertTrue(data.isKeyPressed());
        data = new CarryOnData(null);
        data.setBlock("minecraft:chest", chest);
        assertEquals("minecraft:chest", data.getBlock());
        assertEquals(chest, data.getBlockEntity());
        data = new CarryOnData(null);
        data.setEntity("minecraft:pig", chest);
        assertEquals("minecraft:pig", data.getEntity());
        assertEquals(chest, data.getContentNbt());
    }

    @Test
    void dataOnBrokenTagGivesFreshData() {
        // A tag on a null map never equals an empty tag, so returning the broken tag itself would
        // fail here; only a fresh empty tag passes.
        assertEquals(new CompoundTag(), new CarryOnData(new CompoundTag(null)).getNbt());
        assertEquals(new CompoundTag(), new CarryOnData(new CompoundTag(null)).clone().getNbt());
    }

    @Test
    void healthyDataClonesWithBlockAndTick() {
        CarryOnData data = new CarryOnData(new CompoundTag());
        data.setBlock("minecraft:furnace", new CompoundTag());
        data.setTick(12);

        CarryOnData clone = data.clone();

        assertEquals("minecraft:furnace", clone.getBlock());
        assertEquals(12, clone.getTick());
    }
}
