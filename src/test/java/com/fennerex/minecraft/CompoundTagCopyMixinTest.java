/*
 * Checks that copy gives an equal, separate tag (setting the copy's tick to 4 leaves the original
 * at 3) and that a tag on a null map copies to an empty tag.
 */
package com.fennerex.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class CompoundTagCopyMixinTest {
    @Test
    void healthyTagCopiesToEqualSeparateTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("block", "minecraft:chest");
        tag.putInt("tick", 3);

        CompoundTag copy = tag.copy();
        assertEquals(tag, copy);
        copy.putInt("tick", 4);

        assertEquals(3, tag.getInt("tick"));
    }

    @Test
    void brokenTagCopiesToEmptyTag() {
        assertEquals(new CompoundTag(), new CompoundTag(null).copy());
    }
}
