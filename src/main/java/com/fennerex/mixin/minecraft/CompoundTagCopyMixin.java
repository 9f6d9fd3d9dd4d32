package com.fennerex.mixin.minecraft;

import com.fennerex.FenneRex;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Guards Minecraft's CompoundTag.copy() method.
 * <p>
 * If iterating the tag's keys fails before the copy, an empty tag is returned
 * instead of letting the copy crash.
 */
@Mixin(CompoundTag.class)
public abstract class CompoundTagCopyMixin {

    /**
     * Validate the CompoundTag's internal map before copy is called.
     * If corruption is detected, return an empty tag instead of crashing.
     */
    @Inject(method = "copy()Lnet/minecraft/nbt/CompoundTag;", at = @At("HEAD"), cancellable = true)
    private void fennerex_validateBeforeCopy(CallbackInfoReturnable<CompoundTag> cir) {
        // Cast through Object because the mixin class is not statically a CompoundTag.
        CompoundTag self = (CompoundTag)(Object)this;
        
        // Validate the tag's integrity by checking keys
        try {
            // This touches every CompoundTag copy in the game, so it must stay cheap: one pass
            // over the keys, with no allocation on success.
            for (String key : self.getAllKeys()) {
                if (key == null) {
                    break;
                }
            }
        } catch (NullPointerException e) {
            FenneRex.LOGGER.warn(
                "FenneRex: Detected corrupted CompoundTag (internal map has null wrapped), returning empty copy instead of crashing"
            );
            // On failure all data is dropped; callers receive an empty tag rather than a partial
            // copy.
            cir.setReturnValue(new CompoundTag());
        } catch (Exception e) {
            // Covers other iteration failures, such as concurrent modification. Only the message
            // is logged, not the stack.
            FenneRex.LOGGER.warn(
                "FenneRex: CompoundTag validation failed before copy(), returning empty tag. Error: {}", 
                e.getMessage()
            );
            cir.setReturnValue(new CompoundTag());
        }
    }
}
