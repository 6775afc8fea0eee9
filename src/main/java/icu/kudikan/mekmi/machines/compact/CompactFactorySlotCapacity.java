/*
 * Gives Modern Industrialization item stacks an exact factory slot capacity and a long one,
 * reached by casting the stack to this interface. The static `set` overloads null-check and then
 * write the exact value; the long form wraps its argument first. UNEXPANDED is zero.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.Objects;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public interface CompactFactorySlotCapacity {
    AbsoluteInteger UNEXPANDED = ParallelNumbers.valueOf(0L);

    AbsoluteInteger mekmi$getFactoryCapacityExact();

    void mekmi$setFactoryCapacityExact(AbsoluteInteger capacity);

    long mekmi$getFactoryCapacity();

    void mekmi$setFactoryCapacity(long capacity);

    static void set(ConfigurableItemStack stack, AbsoluteInteger capacity) {
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(capacity, "capacity");
        ((CompactFactorySlotCapacity) stack).mekmi$setFactoryCapacityExact(capacity);
    }

    /**
     * Delegates to the exact overload, so both paths end in `mekmi$setFactoryCapacityExact`.
     */
    static void set(ConfigurableItemStack stack, long capacity) {
        set(stack, ParallelNumbers.valueOf(capacity));
    }
}
