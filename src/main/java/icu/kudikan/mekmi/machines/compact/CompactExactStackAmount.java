/*
 * Gives Modern Industrialization item and fluid stacks an exact AbsoluteInteger amount alongside
 * their long amount. The static helpers cast the stack to this interface and delegate, so a stack
 * class that does not implement it throws ClassCastException. UNTRACKED holds Long.MAX_VALUE.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.Objects;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public interface CompactExactStackAmount {
    AbsoluteInteger UNTRACKED = ParallelNumbers.valueOf(Long.MAX_VALUE);

    AbsoluteInteger mekmi$getExactAmount();

    void mekmi$setExactAmount(AbsoluteInteger amount);

    long mekmi$getSaturatedAmount();

    boolean mekmi$hasExactOverflow();

    static void set(ConfigurableItemStack stack, AbsoluteInteger amount) {
        Objects.requireNonNull(stack, "stack");
        // Both arguments are checked before the cast, so a null fails with a named message instead
        // of inside the setter.
        Objects.requireNonNull(amount, "amount");
        ((CompactExactStackAmount) stack).mekmi$setExactAmount(amount);
    }

    static void set(ConfigurableFluidStack stack, AbsoluteInteger amount) {
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(amount, "amount");
        ((CompactExactStackAmount) stack).mekmi$setExactAmount(amount);
    }

    /**
     * The getters do no null check; a null stack passes the cast and then throws
     * NullPointerException on the call.
     */
    static AbsoluteInteger get(ConfigurableItemStack stack) {
        return ((CompactExactStackAmount) stack).mekmi$getExactAmount();
    }

    static AbsoluteInteger get(ConfigurableFluidStack stack) {
        return ((CompactExactStackAmount) stack).mekmi$getExactAmount();
    }
}
