/*
 * Raises MI's ConfigurableItemSlot limit that takes no item to the factory capacity when that
 * capacity is above 64. The item-aware override in CompactFactorySlotItemLimitMixin covers the
 * other limit.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;

import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "aztech.modern_industrialization.inventory.ConfigurableItemStack$ConfigurableItemSlot", remap = false)
abstract class CompactFactorySlotLimitMixin {
    @Inject(method = "getMaxStackSize", at = @At("HEAD"), cancellable = true)
    private void mekmi$getExpandedFactorySlotLimit(CallbackInfoReturnable<Integer> cir) {
        ConfigurableItemStack stack = ((ConfigurableItemStack.ConfigurableItemSlot) (Object) this).getConfStack();
        long capacity = ((CompactFactorySlotCapacity) stack).mekmi$getFactoryCapacity();
        // Capacities of 64 or less keep MI's limit; larger ones are clamped to Integer.MAX_VALUE
        // because the method returns an int.
        if (capacity > 64L) {
            cir.setReturnValue((int) Math.min(Integer.MAX_VALUE, capacity));
        }
    }
}
