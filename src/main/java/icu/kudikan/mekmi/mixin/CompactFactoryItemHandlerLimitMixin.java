/*
 * Replaces any negative item slot limit from the original getSlotLimit with Integer.MAX_VALUE,
 * while non-negative limits pass through unchanged.
 */
package icu.kudikan.mekmi.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "aztech.modern_industrialization.inventory.MIItemStorage$ItemHandler", remap = false)
abstract class CompactFactoryItemHandlerLimitMixin {
@Inject(method = "getSlotLimit", at = @At("RETURN"), cancellable = true)
	private void mekmi$clampLongFactoryLimit(int slot, CallbackInfoReturnable<Integer> cir) {
		if (cir.getReturnValue() < 0) {
			cir.setReturnValue(Integer.MAX_VALUE);
		}
	}
}
