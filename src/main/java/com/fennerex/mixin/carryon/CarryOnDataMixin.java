/*
 * Patches CarryOnData with head injections so that its nbt field is not null when the hooked
 * accessors, setters and clone() start. Each handler calls fennerex_ensureNbtInitialized, which
 * swaps a null field for an empty CompoundTag. getNbt() and clone() also iterate the tag's keys.
 * If that iteration throws, getNbt() replaces the field with an empty tag, while clone() cancels
 * and returns a new CarryOnData built on an empty tag, leaving this instance's field as it was.
 */
package com.fennerex.mixin.carryon;

import com.fennerex.FenneRex;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tschipp.carryon.common.carry.CarryOnData;

/**
 * Fixes null NBT crashes in CarryOn (Carry On) mod's CarryOnData class.
 * <p>
 * This mixin:
 * 1. Initializes a null NBT field before the data accessors run
 * 2. Replaces NBT that cannot be iterated before getNbt() returns it
 * 3. Returns fresh CarryOnData from clone() when the NBT is unreadable
 */
@Mixin(value = CarryOnData.class, remap = false)
public abstract class CarryOnDataMixin {

    /**
     * Bound to the target's private field, so assigning it here replaces the tag the instance
     * really holds, not a copy.
     */
    @Shadow
    private CompoundTag nbt;

    /**
     * Null-safety helper with logging.
     */
    private void fennerex_ensureNbtInitialized(String methodName) {
        // Only null is handled here; an existing tag is kept even if it is unusable.
        if (this.nbt == null) {
            FenneRex.LOGGER.debug(
                "FenneRex: Initialized null NBT in CarryOnData.{}() [CarryOn]", 
                methodName
            );
            this.nbt = new CompoundTag();
        }
    }

    /**
     * Validate NBT structure before returning it.
     * Returns false if the NBT is null or its keys cannot be iterated.
     */
    private boolean fennerex_validateNbtStructure() {
        // Cannot happen after getNbt's handler has run fennerex_ensureNbtInitialized, but it keeps
        // this helper correct when it is called alone.
        if (this.nbt == null) {
            return false;
        }
        // The whole check is iterating the key set, and any exception during that marks the tag
        // invalid. A null key only ends the loop early and still counts as valid.
        try {
            // Verify NBT is accessible (touching it)
            for (String key : this.nbt.getAllKeys()) {
                if (key == null) {
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ==================== Core NBT Access ====================

    /**
     * Prevent returning null NBT and validate structure.
     */
    @Inject(method = "getNbt", at = @At("HEAD"), cancellable = true)
    private void fennerex_ensureNbtNotNull(CallbackInfoReturnable<CompoundTag> cir) {
        // Must run before validation; otherwise a null field would be reported as corrupted and
        // logged at warn instead of debug.
        fennerex_ensureNbtInitialized("getNbt");
        
        // Replace NBT that cannot be iterated
        if (!fennerex_validateNbtStructure()) {
            FenneRex.LOGGER.warn(
                "FenneRex: CarryOnData.getNbt() detected corrupted NBT, returning fresh CompoundTag [CarryOn]"
            );
            // The handler does not cancel, so the original getNbt body then returns this empty
            // tag, and later calls see it too; the old contents are dropped.
            this.nbt = new CompoundTag();
        }
    }

    /**
     * Not cancellable: this handler only makes sure the field is non-null before the original
     * method runs.
     */
    @Inject(method = "getContentNbt", at = @At("HEAD"))
    private void fennerex_ensureNbtNotNullContent(CallbackInfoReturnable<CompoundTag> cir) {
        fennerex_ensureNbtInitialized("getContentNbt");
    }

    @Inject(method = "clone", at = @At("HEAD"), cancellable = true)
    private void fennerex_safeClone(CallbackInfoReturnable<CarryOnData> cir) {
        fennerex_ensureNbtInitialized("clone");
        
        // Validate NBT before clone
        try {
            // Repeats fennerex_validateNbtStructure's key iteration inline, so that a
            // NullPointerException and other exceptions are logged with different messages.
            for (String key : this.nbt.getAllKeys()) {
                if (key == null) {
                    break;
                }
            }
        } catch (NullPointerException e) {
            FenneRex.LOGGER.warn(
                "FenneRex: CarryOnData.clone() detected corrupted NBT, returning fresh CarryOnData [CarryOn]"
            );
            // Setting a return value cancels the original clone; the bad tag stays in this
            // instance.
            cir.setReturnValue(new CarryOnData(new CompoundTag()));
        } catch (Exception e) {
            FenneRex.LOGGER.warn(
                "FenneRex: CarryOnData.clone() NBT validation failed, returning fresh CarryOnData. Error: {} [CarryOn]",
                e.getMessage()
            );
            cir.setReturnValue(new CarryOnData(new CompoundTag()));
        }
    }

    // ==================== Data Setters ====================

    @Inject(method = "setBlock", at = @At("HEAD"))
    private void fennerex_ensureNbtNotNullSetBlock(CallbackInfo ci) {
        fennerex_ensureNbtInitialized("setBlock");
    }

    @Inject(method = "setEntity", at = @At("HEAD"))
    private void fennerex_ensureNbtNotNullSetEntity(CallbackInfo ci) {
        fennerex_ensureNbtInitialized("setEntity");
    }

    /**
     * The boolean here, and the int in setTick's handler, match the target method's parameters and
     * are not used.
     */
    @Inject(method = "setKeyPressed", at = @At("HEAD"))
    private void fennerex_ensureNbtNotNullSetKeyPressed(boolean val, CallbackInfo ci) {
        fennerex_ensureNbtInitialized("setKeyPressed");
    }

    @Inject(method = "setTick", at = @At("HEAD"))
    private void fennerex_ensureNbtNotNullSetTick(int tick, CallbackInfo ci) {
        fennerex_ensureNbtInitialized("setTick");
    }

    // ==================== Data Getters ====================

    @Inject(method = "getTick", at = @At("HEAD"))
    private void fennerex_ensureNbtNotNullGetTick(CallbackInfoReturnable<Integer> cir) {
        fennerex_ensureNbtInitialized("getTick");
    }

    @Inject(method = "getBlock", at = @At("HEAD"))
    private void fennerex_ensureNbtNotNullGetBlock(CallbackInfoReturnable<?> cir) {
        fennerex_ensureNbtInitialized("getBlock");
    }

    @Inject(method = "getBlockEntity", at = @At("HEAD"))
    private void fennerex_ensureNbtNotNullGetBlockEntity(CallbackInfoReturnable<?> cir) {
        fennerex_ensureNbtInitialized("getBlockEntity");
    }

    @Inject(method = "getEntity", at = @At("HEAD"))
    private void fennerex_ensureNbtNotNullGetEntity(CallbackInfoReturnable<?> cir) {
        fennerex_ensureNbtInitialized("getEntity");
    }

    @Inject(method = "isKeyPressed", at = @At("HEAD"))
    private void fennerex_ensureNbtNotNullIsKeyPressed(CallbackInfoReturnable<Boolean> cir) {
        fennerex_ensureNbtInitialized("isKeyPressed");
    }
}
