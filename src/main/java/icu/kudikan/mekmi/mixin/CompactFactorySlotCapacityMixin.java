/*
 * Gives each MI ConfigurableItemStack an optional exact factory capacity as an AbsoluteInteger. It
 * is read from NBT and copied in the copy constructor when a stack is built. toNbt writes it only
 * while it is above 64. While it is above 64, getCapacity, getRemainingCapacityFor and
 * getTotalCapacityFor answer from it instead of MI's logic. Other code reaches it through the
 * CompactFactorySlotCapacity interface.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

@Mixin(value = ConfigurableItemStack.class, remap = false)
abstract class CompactFactorySlotCapacityMixin implements CompactFactorySlotCapacity {
    /**
     * NBT key for the capacity saturated to a long, read when the exact key is missing or
     * unparsable.
     */
    @Unique
    private static final String MEKMI_FACTORY_CAPACITY = "mekmiFactoryCapacity";
    /**
     * NBT key for the capacity as a decimal string.
     */
    @Unique
    private static final String MEKMI_FACTORY_CAPACITY_EXACT = "mekmiFactoryCapacityExact";
    /**
     * Capacities at or below this count as unexpanded.
     */
    @Unique
    private static final long MEKMI_VANILLA_ITEM_LIMIT = 64L;

    /**
     * Null, or any value not above 64, counts as unexpanded in mekmi$isExpanded.
     */
    @Unique
    private AbsoluteInteger mekmi$factoryCapacityExact;

    /**
     * Runs after MI's NBT constructor has finished.
     */
    @Inject(method = "<init>(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)V", at = @At("RETURN"))
    private void mekmi$readFactoryCapacity(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        mekmi$factoryCapacityExact = mekmi$readExactCapacity(tag);
    }

    @Inject(method = "<init>(Laztech/modern_industrialization/inventory/ConfigurableItemStack;)V", at = @At("RETURN"))
    private void mekmi$copyFactoryCapacity(ConfigurableItemStack source, CallbackInfo ci) {
        // The getter returns a copy, so the new stack and its source share no mutable number.
        mekmi$factoryCapacityExact = ((CompactFactorySlotCapacity) source).mekmi$getFactoryCapacityExact();
    }

    @Unique
    private static AbsoluteInteger mekmi$readExactCapacity(CompoundTag tag) {
        // The string is parsed first; an unparsable string throws a RuntimeException and falls
        // back to the long key. CompoundTag.getLong gives 0 for a missing key, and 0 then counts
        // as unexpanded.
        if (tag.contains(MEKMI_FACTORY_CAPACITY_EXACT)) {
            try {
                return ParallelNumbers.fromBigInteger(
                        new BigInteger(tag.getString(MEKMI_FACTORY_CAPACITY_EXACT)));
            } catch (RuntimeException ignored) {
                // Fall back to the saturated long capacity.
            }
        }
        return ParallelNumbers.valueOf(Math.max(0L, tag.getLong(MEKMI_FACTORY_CAPACITY)));
    }

    @Inject(method = "toNbt", at = @At("RETURN"))
    private void mekmiWriteFactoryCapacity(HolderLookup.Provider registries,
            CallbackInfoReturnable<CompoundTag> cir) {
        // Unexpanded stacks write neither key, so their NBT stays as MI writes it.
        if (mekmi$isExpanded()) {
            cir.getReturnValue().putLong(MEKMI_FACTORY_CAPACITY, mekmi$getFactoryCapacity());
            cir.getReturnValue().putString(
                    MEKMI_FACTORY_CAPACITY_EXACT,
                    ParallelNumbers.toBigInteger(mekmi$factoryCapacityExact).toString());
        }
    }

    @Unique
    private boolean mekmi$isExpanded() {
        AbsoluteInteger exact = mekmi$factoryCapacityExact;
        // Strictly greater: a capacity of exactly 64 is unexpanded.
        return exact != null && ParallelNumbers.valueOf(MEKMI_VANILLA_ITEM_LIMIT).compareTo(exact) < 0;
    }

    @Inject(method = "getCapacity", at = @At("HEAD"), cancellable = true)
    private void mekmiGetFactoryCapacity(CallbackInfoReturnable<Long> cir) {
        if (mekmi$isExpanded()) {
            cir.setReturnValue(mekmi$getFactoryCapacity());
        }
    }

    /**
     * Exact capacity minus exact stored amount, saturated to a long; the variant is not checked.
     * For example, a capacity of 10^20 with 5 stored returns Long.MAX_VALUE.
     */
    @Inject(method = "getRemainingCapacityFor", at = @At("HEAD"), cancellable = true)
    private void mekmiGetFactoryRemainingCapacity(ItemVariant variant, CallbackInfoReturnable<Long> cir) {
        if (mekmi$isExpanded()) {
            AbsoluteInteger remaining = mekmi$factoryCapacityExact.copy();
            remaining.subtract(CompactExactStackAmount.get((ConfigurableItemStack) (Object) this));
            cir.setReturnValue(ParallelNumbers.toLongSaturated(remaining));
        }
    }

    /**
     * The item is ignored, so the item's own stack size does not cap an expanded slot.
     */
    @Inject(method = "getTotalCapacityFor", at = @At("HEAD"), cancellable = true)
    private void mekmiGetFactoryTotalCapacity(Item item, CallbackInfoReturnable<Long> cir) {
        if (mekmi$isExpanded()) {
            cir.setReturnValue(mekmi$getFactoryCapacity());
        }
    }

    @Override
    public AbsoluteInteger mekmi$getFactoryCapacityExact() {
        AbsoluteInteger exact = mekmi$factoryCapacityExact;
        return exact == null ? CompactFactorySlotCapacity.UNEXPANDED.copy() : exact.copy();
    }

    @Override
    public void mekmi$setFactoryCapacityExact(AbsoluteInteger capacity) {
        // Null or a value of 64 or less clears the capacity; otherwise a copy is stored.
        if (capacity != null && ParallelNumbers.valueOf(MEKMI_VANILLA_ITEM_LIMIT)
                .compareTo(capacity) < 0) {
            mekmi$factoryCapacityExact = capacity.copy();
        } else {
            mekmi$factoryCapacityExact = null;
        }
    }

    @Override
    public long mekmi$getFactoryCapacity() {
        return ParallelNumbers.toLongSaturated(mekmi$getFactoryCapacityExact());
    }

    @Override
    public void mekmi$setFactoryCapacity(long capacity) {
        // A negative long is clamped to 0, which clears the capacity.
        mekmi$setFactoryCapacityExact(ParallelNumbers.valueOf(Math.max(0L, capacity)));
    }
}
