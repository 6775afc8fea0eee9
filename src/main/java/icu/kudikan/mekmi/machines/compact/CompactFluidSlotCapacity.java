/*
 * Resizes a fluid tank without shrinking it below what it holds, so contents are never cut off.
 * The long path reads the stack's own amount and capacity. The exact path compares against the
 * tracked exact amount, stores the exact capacity, and then sets the long capacity from it.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.Objects;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public final class CompactFluidSlotCapacity {
    private CompactFluidSlotCapacity() {
    }

    public static long resolveCapacity(long requested, long stored, long currentCapacity) {
        // A non-positive request leaves the capacity unchanged. Otherwise the larger of request
        // and stored wins: request 8,000 with 12,000 stored gives 12,000, and request 0 keeps the
        // current capacity.
        if (requested <= 0) {
            return currentCapacity;
        }
        // A negative stored amount is clamped to 0 so it cannot lower the result below the
        // request.
        return Math.max(requested, Math.max(0L, stored));
    }

    public static long setWithoutClipping(ConfigurableFluidStack stack, long capacity) {
        Objects.requireNonNull(stack, "stack");
        long applied = resolveCapacity(capacity, stack.getAmount(), stack.getCapacity());
        stack.setCapacity(applied);
        return applied;
    }

    public static AbsoluteInteger setWithoutClipping(ConfigurableFluidStack stack, AbsoluteInteger capacity) {
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(capacity, "capacity");
        AbsoluteInteger stored = CompactExactStackAmount.get(stack);
        // There is no non-positive shortcut here, so any request below the exact stored amount is
        // raised to that amount.
        AbsoluteInteger applied = capacity.compareTo(stored) < 0 ? stored : capacity;
        CompactFactoryFluidCapacity.set(stack, applied);
        // The exact capacity is recorded first, and the long capacity is set from the same applied
        // value so the two stay consistent.
        stack.setCapacity(ParallelNumbers.toLongSaturated(applied));
        return applied;
    }
}
