/*
 * Overrides placement checks for item slots whose backing stack is a compact auxiliary slot, so a
 * stack goes in only if it passes both the slot's own validity check and the auxiliary input
 * rules; every other configurable slot keeps its normal mayPlace result.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;

import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryInputRules;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryItemSlot;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "aztech.modern_industrialization.inventory.ConfigurableItemStack$ConfigurableItemSlot", remap = false)
abstract class CompactEbfAuxiliarySlotMixin {
@Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
	private void mekmi$limitAuxiliaryIngredient(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
		ConfigurableItemStack config = ((ConfigurableItemStack.ConfigurableItemSlot) (Object) this).getConfStack();
		if (config instanceof CompactAuxiliaryItemSlot) {
			// The HEAD injection sets the answer and so cancels the original mayPlace, which means
			// these two tests are the whole decision for auxiliary slots.
			cir.setReturnValue(config.isValid(stack) && CompactAuxiliaryInputRules.accepts(stack));
		}
	}
}
