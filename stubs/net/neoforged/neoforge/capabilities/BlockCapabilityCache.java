// Plain stand-in for NeoForge's BlockCapabilityCache (NeoForge is not rebuilt): what sits at one block.
package net.neoforged.neoforge.capabilities;

public class BlockCapabilityCache<T, C> {
    private final T capability;

    /** The capability at the block, or null where there is none. */
    public BlockCapabilityCache(T capability) {
        this.capability = capability;
    }

    public T getCapability() {
        return capability;
    }
}
