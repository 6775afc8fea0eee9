/*
 * Checks capacity and input-limit values and applies them to an energy state. The BigInteger and
 * long overloads clamp negatives, and null BigIntegers, to zero before converting to BigNumber.
 * The BigNumber overload instead rejects null or negative values.
 */
package icu.kudikan.mekmi.integration.energy;

import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.math.BigInteger;

import sonar.fluxnetworks.api.energy.BigNumber;

public final class MekEnergyCapacity {
    private MekEnergyCapacity() {
    }

    public static void apply(MekFeEnergyState state, BigNumber capacity, BigNumber maxInput) {
        // A null state is also rejected here, even when reached through the clamping overloads.
        if (state == null || capacity == null || maxInput == null || capacity.signum() < 0 || maxInput.signum() < 0) {
            throw new IllegalArgumentException("Energy capacity and input limit cannot be negative");
        }
        state.setCapacity(capacity, maxInput);
    }

    public static void apply(MekFeEnergyState state, BigInteger capacity, BigInteger maxInput) {
        apply(state, BigNumberValues.of(nonNegative(capacity)), BigNumberValues.of(nonNegative(maxInput)));
    }

    public static void apply(MekFeEnergyState state, long capacity, long maxInput) {
        // For example, a capacity of -5 becomes 0 rather than throwing.
        apply(state, BigNumberValues.of(Math.max(0, capacity)), BigNumberValues.of(Math.max(0, maxInput)));
    }

    private static BigInteger nonNegative(BigInteger value) {
        // Null and negative values both become zero.
        return value == null || value.signum() < 0 ? BigInteger.ZERO : value;
    }
}
