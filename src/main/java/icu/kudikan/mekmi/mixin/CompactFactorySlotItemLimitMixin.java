/*
 * Overrides vanilla Slot's item-aware stack limit for MI configurable item slots whose factory
 * capacity is above 64, returning that capacity clamped to an int. All other slots keep vanilla's
 * result.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;

import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Raises the item-aware stack limit of expanded MI configurable item slots. */
@Mixin(Slot.class)
abstract class CompactFactorySlotItemLimitMixin {
    /**
     * Without remap = false this targets vanilla's mapped method name. Vanilla's result would be
     * capped by the item's own stack size. Here a capacity of 5,000,000,000 returns 2147483647,
     * and capacities of 64 or less fall through to vanilla.
     */
    @Inject(
            method = "getMaxStackSize(Lnet/minecraft/world/item/ItemStack;)I",
            at = @At("HEAD"),
            cancellable = true)
    private void mekmi$getExpandedItemLimit(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        Slot slot = (Slot) (Object) this;
        if (!(slot instanceof ConfigurableItemStack.ConfigurableItemSlot configurable)) {
            return;
        }
        long capacity = ((CompactFactorySlotCapacity) configurable.getConfStack()).mekmi$getFactoryCapacity();
        if (capacity > 64L) {
            cir.setReturnValue((int) Math.min(Integer.MAX_VALUE, capacity));
        }
    }
}
