// Plain stand-in for Minecraft's CompoundTag (Minecraft is not rebuilt): a tag backed by a map of its entries.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CompoundTag {
    private final Map<String, Object> tags;

    public CompoundTag() {
        this(new HashMap<>());
    }

    /** A tag on a null map is the corruption the mod meets: iterating its keys throws NullPointerException. */
    public CompoundTag(Map<String, Object> tags) {
        this.tags = tags;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public CompoundTag copy() {
        // Nested tags stay shared with the original here; Minecraft's copy copies each entry too.
        return new CompoundTag(new HashMap<>(tags));
    }

    public void put(String key, CompoundTag value) {
        tags.put(key, value);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public String getString(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public int getInt(String key) {
        return tags.get(key) instanceof Integer value ? value : 0;
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, value);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(tags.get(key));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && Objects.equals(tags, tag.tags);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(tags);
    }
}
