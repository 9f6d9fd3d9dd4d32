// Small working replacement for Carry On's CarryOnData, written from how the mod's mixin uses it: what a player
// carries, kept in a CompoundTag.
package tschipp.carryon.common.carry;

import net.minecraft.nbt.CompoundTag;

public class CarryOnData {
    private CompoundTag nbt;

    /** A null tag leaves nbt null. */
    public CarryOnData(CompoundTag nbt) {
        this.nbt = nbt;
    }

    public CompoundTag getNbt() {
        return nbt;
    }

    /** The data of what is carried: a block entity's or an entity's. */
    public CompoundTag getContentNbt() {
        return nbt.getCompound("content");
    }

    @Override
    public CarryOnData clone() {
        return new CarryOnData(nbt.copy());
    }

    public void setBlock(String block, CompoundTag blockEntity) {
        nbt.putString("block", block);
        nbt.put("content", blockEntity);
    }

    public void setEntity(String entity, CompoundTag entityData) {
        nbt.putString("entity", entity);
        nbt.put("content", entityData);
    }

    public void setKeyPressed(boolean val) {
        nbt.putBoolean("keyPressed", val);
    }

    public void setTick(int tick) {
        nbt.putInt("tick", tick);
    }

    public int getTick() {
        return nbt.getInt("tick");
    }

    public String getBlock() {
        return nbt.getString("block");
    }

    public CompoundTag getBlockEntity() {
        return nbt.getCompound("content");
    }

    public String getEntity() {
        return nbt.getString("entity");
    }

    public boolean isKeyPressed() {
        return nbt.getBoolean("keyPressed");
    }
}
