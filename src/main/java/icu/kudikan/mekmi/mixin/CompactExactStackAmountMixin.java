/*
 * Lets configurable stacks hold amounts larger than a long. The exact value is kept in a separate
 * field only while it exceeds Long.MAX_VALUE, with the long amount pinned at Long.MAX_VALUE;
 * otherwise the field is null and the long is authoritative. The exact value is read from and
 * written to NBT as a decimal string, copied by the copy constructor, and returned saturated from
 * getAmount. Any call to the original setAmount drops it.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.inventory.AbstractConfigurableStack;

import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

@Mixin(value = AbstractConfigurableStack.class, remap = false)
abstract class CompactExactStackAmountMixin<T, K> implements CompactExactStackAmount {
	@Unique
	private static final String MEKMI_EXACT_AMOUNT = "mekmiExactAmount";

	@Shadow
	protected long amount;

	@Unique
	private AbsoluteInteger mekmi$exactAmount;

	/**
	 * A write through the original setter makes the long amount authoritative again, so a stale
	 * exact value cannot hide it.
	 */
	@Inject(method = "setAmount", at = @At("RETURN"))
	private void mekmi$clearExactOnLegacyWrite(long newAmount, CallbackInfo ci) {
		mekmi$exactAmount = null;
	}

	@Inject(method = "<init>(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)V", at = @At("RETURN"))
	private void mekmi$readExactAmount(CompoundTag tag, HolderLookup.Provider lookupProvider, CallbackInfo ci) {
		if (!tag.contains(MEKMI_EXACT_AMOUNT)) {
			return;
		}

		// A malformed string leaves the exact value unset instead of failing the load, so the long
		// amount is used.
		try {
			mekmi$exactAmount = ParallelNumbers.fromBigInteger(new BigInteger(tag.getString(MEKMI_EXACT_AMOUNT)));
		} catch (RuntimeException ignored) {
			mekmi$exactAmount = null;
		}
	}

	@Inject(method = "<init>(Laztech/modern_industrialization/inventory/AbstractConfigurableStack;)V", at = @At("RETURN"))
	private void mekmi$copyExactAmount(AbstractConfigurableStack<?, ?> stack, CallbackInfo ci) {
		var source = (CompactExactStackAmount) stack;
		var sourceAmount = source.mekmi$getExactAmount();
		mekmi$exactAmount = sourceAmount == null ? null : sourceAmount.copy();
	}

	/**
	 * Callers of getAmount see Long.MAX_VALUE for overflowing amounts. require = 0 lets the rest
	 * apply even if this target is not found.
	 */
	@Inject(method = "getAmount", at = @At("HEAD"), cancellable = true, require = 0)
	private void mekmi$serveExactAmount(CallbackInfoReturnable<Long> cir) {
		if (mekmi$exactAmount != null) {
			cir.setReturnValue(ParallelNumbers.toLongSaturated(mekmi$exactAmount));
		}
	}

	@Inject(method = "toNbt", at = @At("RETURN"))
	private void mekmi$writeExactAmount(HolderLookup.Provider lookupProvider, CallbackInfoReturnable<CompoundTag> cir) {
		// Only overflowing amounts add the key, so tags for ordinary amounts stay as before.
		if (mekmi$hasExactOverflow()) {
			cir.getReturnValue().putString(MEKMI_EXACT_AMOUNT, ParallelNumbers.toBigInteger(mekmi$exactAmount).toString());
		}
	}

	@Override
	public AbsoluteInteger mekmi$getExactAmount() {
		// A negative long is reported as 0. The result is a copy, so callers cannot change the
		// stored value through it.
		return mekmi$exactAmount == null ? ParallelNumbers.valueOf(Math.max(0L, amount)) : mekmi$exactAmount.copy();
	}

	@Override
	public void mekmi$setExactAmount(AbsoluteInteger newAmount) {
		Objects.requireNonNull(newAmount, "newAmount");
		// Long.MAX_VALUE itself is stored as a plain long with no exact field. Long.MAX_VALUE + 1
		// keeps an exact copy and pins the amount to Long.MAX_VALUE.
		if (newAmount.compareTo(ParallelNumbers.valueOf(Long.MAX_VALUE)) <= 0) {
			mekmi$exactAmount = null;
			amount = ParallelNumbers.toLongSaturated(newAmount);
		} else {
			mekmi$exactAmount = newAmount.copy();
			amount = Long.MAX_VALUE;
		}
	}

	@Override
	public long mekmi$getSaturatedAmount() {
		return ParallelNumbers.toLongSaturated(mekmi$getExactAmount());
	}

	@Override
	public boolean mekmi$hasExactOverflow() {
		return mekmi$exactAmount != null && mekmi$exactAmount.compareTo(ParallelNumbers.valueOf(Long.MAX_VALUE)) > 0;
	}

}
