/*
 * Gives configurable fluid stacks an optional tank capacity above 1000, tracked exactly as a large
 * integer. The tank counts as expanded only while that capacity exceeds 1000. Then getCapacity,
 * getTotalCapacityFor and getRemainingCapacityFor return values derived from it, saturated to a
 * long, and toNbt writes it both as a long and as a decimal string. Loading prefers the exact
 * string and falls back to the long key, and the copy constructor carries the capacity over
 * through the shared interface.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactFactoryFluidCapacity;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

@Mixin(value = ConfigurableFluidStack.class, remap = false)
abstract class CompactFactoryFluidCapacityMixin implements CompactFactoryFluidCapacity {
	@Unique
	private static final String MEKMI_TANK_CAPACITY = "mekmiTankCapacity";
	@Unique
	private static final String MEKMI_TANK_CAPACITY_EXACT = "mekmiTankCapacityExact";

	/**
	 * At or below this capacity the tank is unexpanded and the original capacity methods stay in
	 * charge.
	 */
	@Unique
	private static final long MEKMI_VANILLA_FLUID_LIMIT = 1000L;
	/**
	 * Null, or any value of at most 1000, means unexpanded.
	 */
	@Unique
	private AbsoluteInteger mekmi$factoryFluidCapacityExact;

	@Inject(method = "<init>(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)V", at = @At("RETURN"))
	private void mekmi$readTankCapacity(CompoundTag tag, HolderLookup.Provider lookupProvider, CallbackInfo ci) {
		mekmi$factoryFluidCapacityExact = mekmi$readExactTankCapacity(tag);
	}

	@Inject(method = "<init>(Laztech/modern_industrialization/inventory/ConfigurableFluidStack;)V", at = @At("RETURN"))
	private void mekmi$copyTankCapacity(ConfigurableFluidStack stack, CallbackInfo ci) {
		// The source's getter returns a fresh copy, or a copy of UNEXPANDED when the source has no
		// expansion, so the two stacks never share one value.
		mekmi$factoryFluidCapacityExact = ((CompactFactoryFluidCapacity) stack).mekmi$getFactoryFluidCapacityExact();
	}

	@Unique
	private static AbsoluteInteger mekmi$readExactTankCapacity(CompoundTag tag) {
		// If the exact string is unreadable, the long key is used. A missing long key reads as 0,
		// and negatives clamp to 0; both count as unexpanded.
		if (tag.contains(MEKMI_TANK_CAPACITY_EXACT)) {
			try {
				return ParallelNumbers.fromBigInteger(new BigInteger(tag.getString(MEKMI_TANK_CAPACITY_EXACT)));
			} catch (RuntimeException ignored) {
			}
		}

		return ParallelNumbers.valueOf(Math.max(0L, tag.getLong(MEKMI_TANK_CAPACITY)));
	}

	@Inject(method = "toNbt", at = @At("RETURN"))
	private void mekmi$writeTankCapacity(HolderLookup.Provider lookupProvider, CallbackInfoReturnable<CompoundTag> cir) {
		if (mekmi$isTankExpanded()) {
			// The long key holds the saturated capacity next to the exact string, which is read
			// first on load.
			cir.getReturnValue().putLong(MEKMI_TANK_CAPACITY, mekmi$getFactoryFluidCapacity());
			cir.getReturnValue().putString(MEKMI_TANK_CAPACITY_EXACT, ParallelNumbers.toBigInteger(mekmi$factoryFluidCapacityExact).toString());
		}
	}

	@Unique
	private boolean mekmi$isTankExpanded() {
		return mekmi$factoryFluidCapacityExact != null
				&& ParallelNumbers.valueOf(MEKMI_VANILLA_FLUID_LIMIT).compareTo(mekmi$factoryFluidCapacityExact) < 0;
	}

	@Inject(method = "getCapacity", at = @At("HEAD"), cancellable = true)
	private void mekmi$getTankCapacity(CallbackInfoReturnable<Long> cir) {
		if (mekmi$isTankExpanded()) {
			cir.setReturnValue(mekmi$getFactoryFluidCapacity());
		}
	}

	@Inject(method = "getRemainingCapacityFor", at = @At("HEAD"), cancellable = true)
	private void mekmi$getTankRemainingCapacity(FluidVariant variant, CallbackInfoReturnable<Long> cir) {
		if (mekmi$isTankExpanded()) {
			var remaining = mekmi$factoryFluidCapacityExact.copy();
			// Remaining space is capacity minus the exact stored amount: a 5000 tank holding 1200
			// reports 3800.
			remaining.subtract(CompactExactStackAmount.get((ConfigurableFluidStack) (Object) this));
			cir.setReturnValue(ParallelNumbers.toLongSaturated(remaining));
		}
	}

	@Inject(method = "getTotalCapacityFor", at = @At("HEAD"), cancellable = true)
	private void mekmi$getTankTotalCapacity(Fluid fluid, CallbackInfoReturnable<Long> cir) {
		if (mekmi$isTankExpanded()) {
			cir.setReturnValue(mekmi$getFactoryFluidCapacity());
		}
	}

	@Override
	public AbsoluteInteger mekmi$getFactoryFluidCapacityExact() {
		return mekmi$factoryFluidCapacityExact == null ? CompactFactoryFluidCapacity.UNEXPANDED.copy() : mekmi$factoryFluidCapacityExact.copy();
	}

	@Override
	public void mekmi$setFactoryFluidCapacityExact(AbsoluteInteger capacity) {
		// 1000 clears the expansion, while 1001 stores a copy.
		if (capacity == null || ParallelNumbers.valueOf(MEKMI_VANILLA_FLUID_LIMIT).compareTo(capacity) >= 0) {
			mekmi$factoryFluidCapacityExact = null;
		} else {
			mekmi$factoryFluidCapacityExact = capacity.copy();
		}
	}

	@Override
	public long mekmi$getFactoryFluidCapacity() {
		return ParallelNumbers.toLongSaturated(mekmi$getFactoryFluidCapacityExact());
	}

	@Override
	public void mekmi$setFactoryFluidCapacity(long capacity) {
		// Negative inputs clamp to 0, which then counts as unexpanded.
		mekmi$setFactoryFluidCapacityExact(ParallelNumbers.valueOf(Math.max(0L, capacity)));
	}
}
