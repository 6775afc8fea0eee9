/*
 * Folds (variant, amount) pairs into a running int hash, one pair per call, by chaining the result
 * back in as the next hash argument. Each pair is hashed with a seed of 31 and the result is mixed
 * with 31 × hash, so the order of appends changes the result. Item and fluid stacks hash their
 * exact amount as a BigInteger.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;

import icu.kudikan.parallelapi.ParallelNumbers;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public final class CompactInventoryHash {
	private CompactInventoryHash() {
	}

	public static int append(int hash, Object variant, long amount) {
		// A null variant contributes 0, so null variants hash without throwing.
		int pairHash = 31 + (variant == null ? 0 : variant.hashCode());
		pairHash = 31 * pairHash + Long.hashCode(amount);
		return 31 * hash + pairHash;
	}

	public static int append(int hash, Object variant, ConfigurableItemStack stack) {
		// Uses the stack's exact amount instead of a long, so the hash reflects the full amount.
		return appendExact(hash, variant, CompactExactStackAmount.get(stack));
	}

	public static int append(int hash, Object variant, ConfigurableFluidStack stack) {
		return appendExact(hash, variant, CompactExactStackAmount.get(stack));
	}

	private static int appendExact(int hash, Object variant, AbsoluteInteger amount) {
		int pairHash = 31 + (variant == null ? 0 : variant.hashCode());
		// The amount is converted to a BigInteger before hashing.
		pairHash = 31 * pairHash + ParallelNumbers.toBigInteger(amount).hashCode();
		return 31 * hash + pairHash;
	}
}
