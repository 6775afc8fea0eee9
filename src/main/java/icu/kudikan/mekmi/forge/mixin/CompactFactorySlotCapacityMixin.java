/*
 * Adds an optional per-slot factory capacity to ConfigurableItemStack, stored as a long, written
 * to and read from NBT under its own key, and carried over by the copy constructor. When the
 * stored value is above 64 it replaces the slot's capacity and remaining-capacity results; at 64
 * or below the original methods answer.
 */
package icu.kudikan.mekmi.forge.mixin;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;

import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ConfigurableItemStack.class, remap = false)
abstract class CompactFactorySlotCapacityMixin implements CompactFactorySlotCapacity {
    @Unique
    private static final String MEKMI_FACTORY_CAPACITY = "mekmiFactoryCapacity";

    @Unique
    private long mekmi$factoryCapacity;

    @Inject(method = "<init>(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
    private void mekmi$readFactoryCapacity(CompoundTag nbt, CallbackInfo ci) {
        // The key is read only when the tag reports it through m_128441_; otherwise the capacity
        // is 0, which leaves the original capacity in force.
        this.mekmi$factoryCapacity = nbt.m_128441_(MEKMI_FACTORY_CAPACITY)
                ? nbt.m_128454_(MEKMI_FACTORY_CAPACITY)
                : 0L;
    }

    @Inject(method = "<init>(Laztech/modern_industrialization/inventory/ConfigurableItemStack;)V", at = @At("RETURN"))
    private void mekmi$copyFactoryCapacity(ConfigurableItemStack copy, CallbackInfo ci) {
        // The copy keeps the source slot's factory capacity.
        if (copy instanceof CompactFactorySlotCapacity factory) {
            this.mekmi$factoryCapacity = factory.mekmi$getFactoryCapacity();
        }
    }

    @Inject(method = "toNbt", at = @At("RETURN"))
    private void mekmi$writeFactoryCapacity(CallbackInfoReturnable<CompoundTag> cir) {
        // Only capacities above 64 are written, so slots with the default capacity keep the tag
        // unchanged.
        if (this.mekmi$factoryCapacity > 64L) {
            cir.getReturnValue().m_128356_(MEKMI_FACTORY_CAPACITY, this.mekmi$factoryCapacity);
        }
    }

    @Inject(method = "getCapacity", at = @At("HEAD"), cancellable = true)
    private void mekmi$getFactoryCapacity(CallbackInfoReturnable<Long> cir) {
        if (this.mekmi$factoryCapacity > 64L) {
            cir.setReturnValue(this.mekmi$factoryCapacity);
        }
    }

    @Inject(method = "getRemainingCapacityFor", at = @At("HEAD"), cancellable = true)
    private void mekmi$getFactoryRemainingCapacity(ItemVariant variant, CallbackInfoReturnable<Long> cir) {
        if (this.mekmi$factoryCapacity > 64L) {
            ConfigurableItemStack self = (ConfigurableItemStack) (Object) this;
            // Remaining room is capacity minus amount, clamped at zero, so a slot holding 300 with
            // capacity 256 reports 0.
            cir.setReturnValue(Math.max(0L, this.mekmi$factoryCapacity - self.getAmount()));
        }
    }

    @Override
    public long mekmi$getFactoryCapacity() {
        return this.mekmi$factoryCapacity;
    }

    @Override
    public void mekmi$setFactoryCapacity(long capacity) {
        // Values below 64 are raised to 64, and since only values above 64 are used, setting 64 or
        // less turns the factory capacity off.
        this.mekmi$factoryCapacity = Math.max(64L, capacity);
    }
}
