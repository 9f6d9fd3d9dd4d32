/*
 * Entry point for the mod loader. Its constructor only logs which fixes are active, and the
 * CarryOnData, CompoundTag and block-inventory mixins write their own debug and warn messages
 * through the shared LOGGER.
 */
package com.fennerex;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Don't Crash Obscura - NeoForge Edition
 */
@Mod(FenneRex.MODID)
public class FenneRex {
    public static final String MODID = "fennerex";
    /**
     * Static, so the mixin classes can log through it without holding an instance of this class.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public FenneRex() {
        LOGGER.info("Don't Crash Obscura loaded - Universal mod crash fixer active");
        LOGGER.info("Active fixes:");
        LOGGER.info("  - Tom's Simple Storage: BlockCapabilityCache fix");
        LOGGER.info("  - Carry On: CarryOnData null NBT fix (packet serialization & key press)");
        LOGGER.info("  - Carry On: CompoundTag.copy() corruption protection (network sync crash)");
        LOGGER.info("  - PackAnalytics + BCC: BetterStatusServerHolder compatibility shim");
    }
}
