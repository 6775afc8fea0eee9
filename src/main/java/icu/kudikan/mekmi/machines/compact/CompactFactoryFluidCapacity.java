/*
 * Gives Modern Industrialization fluid stacks an exact factory fluid capacity and a long one,
 * reached by casting the stack to this interface. Both `set` overloads store only the exact value;
 * the long overload wraps its argument with `ParallelNumbers.valueOf` first. UNEXPANDED is a zero
 * capacity.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.Objects;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public interface CompactFactoryFluidCapacity {
    AbsoluteInteger UNEXPANDED = ParallelNumbers.valueOf(0L);

    AbsoluteInteger mekmi$getFactoryFluidCapacityExact();

    void mekmi$setFactoryFluidCapacityExact(AbsoluteInteger capacity);

    long mekmi$getFactoryFluidCapacity();

    void mekmi$setFactoryFluidCapacity(long capacity);

    static void set(ConfigurableFluidStack tank, AbsoluteInteger capacity) {
        Objects.requireNonNull(tank, "tank");
        Objects.requireNonNull(capacity, "capacity");
        ((CompactFactoryFluidCapacity) tank).mekmi$setFactoryFluidCapacityExact(capacity);
    }

    /**
     * Routes through the exact overload, so a long capacity gets the same null checks and setter.
     */
    static void set(ConfigurableFluidStack tank, long capacity) {
        set(tank, ParallelNumbers.valueOf(capacity));
    }
}
