/*
 * Describes the scaled capacities of one compressed machine: its parallel process count, energy
 * buffer, and per-slot item, fluid and chemical limits, all held as AbsoluteInteger or BigNumber
 * values. Every fromBase overload funnels into the six-argument BigNumber form. That form
 * multiplies the ratio's process count by the external parallelism and scales each base capacity
 * by that product. The speed multiplier is pinned at 1.0, so the output and energy helpers scale
 * per-process amounts by parallelProcesses alone. The long-returning helpers go through the
 * saturating conversions of ParallelNumbers and BigNumberValues, while the Exact and Big variants
 * keep the wide values.
 */
package icu.kudikan.mekmi.compression;

import icu.kudikan.parallelapi.ParallelNumbers;
import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.math.BigInteger;
import java.util.Objects;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * A compressed machine profile focuses on parallelism instead of higher
 * single-process speed.
 *
 * @param ratio canonical compression ratio and parallel-process count
 * @param parallelProcesses exact count of worker processes running in parallel
 * @param speedMultiplier one process per operating tick (must remain 1)
 * @param energyCapacity total internal energy buffer
 * @param itemSlotCapacity per-slot item limit for compressed item
 * @param fluidSlotCapacity per-tank fluid limit for compressed fluid
 * @param chemicalSlotCapacity per-tank chemical limit for compressed chemical
 */
public record MekCompressionProfile(
        long ratio, AbsoluteInteger parallelProcesses, double speedMultiplier, BigNumber energyCapacity,
        AbsoluteInteger itemSlotCapacity, AbsoluteInteger fluidSlotCapacity, AbsoluteInteger chemicalSlotCapacity) {

    /**
     * Ceiling for item capacity: scaleItemCapacity returns this value unmultiplied whenever the
     * base capacity already reaches it.
     */
    private static final AbsoluteInteger UNBOUNDED_ITEM_CAPACITY = ParallelNumbers.valueOf(Long.MAX_VALUE);

    public MekCompressionProfile {
        Objects.requireNonNull(parallelProcesses, "parallelProcesses");
        Objects.requireNonNull(itemSlotCapacity, "itemSlotCapacity");
        Objects.requireNonNull(fluidSlotCapacity, "fluidSlotCapacity");
        Objects.requireNonNull(chemicalSlotCapacity, "chemicalSlotCapacity");

        // Reassigning the compact-constructor parameters makes the record store the copy() results
        // and the nonNegative result instead of the arguments as passed.
        parallelProcesses = parallelProcesses.copy();
        itemSlotCapacity = itemSlotCapacity.copy();
        fluidSlotCapacity = fluidSlotCapacity.copy();
        chemicalSlotCapacity = chemicalSlotCapacity.copy();
        energyCapacity = BigNumberValues.nonNegative(energyCapacity);

        // Validation runs after the conversions. The ratio must be at least 1, and the process
        // count must be nonzero, because a zero count would make every output and energy figure
        // zero.
        if (ratio < 1) {
            throw new IllegalArgumentException("Compression ratio must be positive");
        }
        if (parallelProcesses.isZero()) {
            throw new IllegalArgumentException("Parallel process count must be positive");
        }
        // Double.compare is 0 only for exactly 1.0. Values such as 1.0000001 and NaN are refused,
        // so any scaling has to come from parallelProcesses.
        if (Double.compare(speedMultiplier, 1.0D) != 0) {
            throw new IllegalArgumentException("Compressed machines cannot change single-process speed");
        }
    }

    /**
     * Primitive form: Math.max turns a negative energy capacity into 0 before conversion, while
     * the slot capacities go to ParallelNumbers.valueOf as given.
     */
    public MekCompressionProfile(
            long ratio,
            long parallelProcesses,
            double speedMultiplier,
            long energyCapacity,
            long itemSlotCapacity,
            long fluidSlotCapacity,
            long chemicalSlotCapacity) {
        this(
                ratio,
                ParallelNumbers.valueOf(parallelProcesses),
                speedMultiplier,
                BigNumberValues.of(Math.max(0L, energyCapacity)),
                ParallelNumbers.valueOf(itemSlotCapacity),
                ParallelNumbers.valueOf(fluidSlotCapacity),
                ParallelNumbers.valueOf(chemicalSlotCapacity));
    }

    /**
     * Wraps the long capacities, with energy floored at 0, and delegates through the BigNumber
     * overload, which supplies an external parallelism of one.
     */
    public static MekCompressionProfile fromBase(
            MekCompressionRatio ratio,
            long baseEnergyCapacity,
            long baseItemSlotCapacity,
            long baseFluidSlotCapacity,
            long baseChemicalSlotCapacity) {
        return fromBase(
                ratio,
                BigNumberValues.of(Math.max(0L, baseEnergyCapacity)),
                ParallelNumbers.valueOf(baseItemSlotCapacity),
                ParallelNumbers.valueOf(baseFluidSlotCapacity),
                ParallelNumbers.valueOf(baseChemicalSlotCapacity));
    }

    /**
     * With no external parallelism given, ParallelNumbers.one() leaves the process count equal to
     * the ratio's value.
     */
    public static MekCompressionProfile fromBase(
            MekCompressionRatio ratio,
            long baseEnergyCapacity,
            AbsoluteInteger baseItemSlotCapacity,
            AbsoluteInteger baseFluidSlotCapacity,
            AbsoluteInteger baseChemicalSlotCapacity) {
        return fromBase(
                ratio,
                BigNumberValues.of(Math.max(0L, baseEnergyCapacity)),
                baseItemSlotCapacity,
                baseFluidSlotCapacity,
                baseChemicalSlotCapacity,
                ParallelNumbers.one());
    }

    public static MekCompressionProfile fromBase(
            MekCompressionRatio ratio,
            long baseEnergyCapacity,
            AbsoluteInteger baseItemSlotCapacity,
            AbsoluteInteger baseFluidSlotCapacity,
            AbsoluteInteger baseChemicalSlotCapacity,
            AbsoluteInteger externalParallelism) {
        return fromBase(
                ratio,
                BigNumberValues.of(Math.max(0L, baseEnergyCapacity)),
                baseItemSlotCapacity,
                baseFluidSlotCapacity,
                baseChemicalSlotCapacity,
                externalParallelism);
    }

    public static MekCompressionProfile fromBase(
            MekCompressionRatio ratio,
            BigNumber baseEnergyCapacity,
            AbsoluteInteger baseItemSlotCapacity,
            AbsoluteInteger baseFluidSlotCapacity,
            AbsoluteInteger baseChemicalSlotCapacity) {
        return fromBase(
                ratio,
                baseEnergyCapacity,
                baseItemSlotCapacity,
                baseFluidSlotCapacity,
                baseChemicalSlotCapacity,
                ParallelNumbers.one());
    }

    /**
     * Core factory that all other overloads reach. The energy base may be null-checked only by
     * BigNumberValues.nonNegative, since it is not passed to requireNonNull here.
     */
    public static MekCompressionProfile fromBase(
            MekCompressionRatio ratio,
            BigNumber baseEnergyCapacity,
            AbsoluteInteger baseItemSlotCapacity,
            AbsoluteInteger baseFluidSlotCapacity,
            AbsoluteInteger baseChemicalSlotCapacity,
            AbsoluteInteger externalParallelism) {
        Objects.requireNonNull(ratio, "ratio");
        Objects.requireNonNull(baseItemSlotCapacity, "baseItemSlotCapacity");
        Objects.requireNonNull(baseFluidSlotCapacity, "baseFluidSlotCapacity");
        Objects.requireNonNull(baseChemicalSlotCapacity, "baseChemicalSlotCapacity");
        Objects.requireNonNull(externalParallelism, "externalParallelism");

        // For example, X8 with an external parallelism of 4 gives a scale of 32, and every
        // capacity below is multiplied by 32.
        AbsoluteInteger processScale = ParallelNumbers.multiply(ratio.parallelProcesses(), externalParallelism);
        // A base energy capacity of 10000 at scale 32 gives 320000, computed on BigNumber values.
        BigNumber exactEnergyCapacity = BigNumberValues.multiply(
                BigNumberValues.nonNegative(baseEnergyCapacity),
                BigNumberValues.of(processScale));
        // The stored ratio is the enum's raw value, not processScale. This keeps
        // MekCompressedMachineSpec's ratio check passing even when the external parallelism is
        // above one. The literal 1.0 satisfies the constructor's speed check.
        return new MekCompressionProfile(
                ratio.value(),
                processScale,
                1.0D,
                exactEnergyCapacity,
                scaleItemCapacity(baseItemSlotCapacity, processScale),
                ParallelNumbers.multiply(baseFluidSlotCapacity, processScale),
                ParallelNumbers.multiply(baseChemicalSlotCapacity, processScale));
    }

    /**
     * Overrides the record accessor to return copy() of the stored value. The other capacity
     * getters below do the same, and energyCapacity uses deepCopy().
     */
    public AbsoluteInteger parallelProcesses() {
        return parallelProcesses.copy();
    }

    public BigNumber energyCapacity() {
        return energyCapacity.deepCopy();
    }

    public AbsoluteInteger itemSlotCapacity() {
        return itemSlotCapacity.copy();
    }

    public AbsoluteInteger fluidSlotCapacity() {
        return fluidSlotCapacity.copy();
    }

    public AbsoluteInteger chemicalSlotCapacity() {
        return chemicalSlotCapacity.copy();
    }

    /**
     * Each upgrade doubles the capacity. A base of 1000 with 3 upgrades goes 1000, 2000, 4000,
     * 8000. Zero upgrades return the base value, and the loop runs once per upgrade.
     */
    public BigNumber energyCapacityWithUpgrades(int energyUpgrades) {
        if (energyUpgrades < 0) {
            throw new IllegalArgumentException("Energy upgrade count cannot be negative");
        }
        BigNumber result = energyCapacity();
        for (int index = 0; index < energyUpgrades; index++) {
            result = BigNumberValues.multiplySmall(result, 2L);
        }
        return result;
    }

    public long energyCapacityLong() {
        return BigNumberValues.toLongSaturated(energyCapacity);
    }

    public BigInteger energyCapacityBig() {
        return BigNumberValues.toBigIntegerSaturated(energyCapacity);
    }

    public long itemSlotCapacityLong() {
        return ParallelNumbers.toLongSaturated(itemSlotCapacity);
    }

    public long fluidSlotCapacityLong() {
        return ParallelNumbers.toLongSaturated(fluidSlotCapacity);
    }

    public long chemicalSlotCapacityLong() {
        return ParallelNumbers.toLongSaturated(chemicalSlotCapacity);
    }

    /**
     * Full-precision total across slots. A negative count is refused, and a count of zero gives a
     * total of zero.
     */
    public AbsoluteInteger totalSlotCapacityExact(long slotCount, AbsoluteInteger perSlotCapacity) {
        Objects.requireNonNull(perSlotCapacity, "perSlotCapacity");
        if (slotCount < 0L) {
            throw new IllegalArgumentException("Slot count cannot be negative");
        }
        return ParallelNumbers.multiply(perSlotCapacity, slotCount);
    }

    /**
     * Primitive counterpart: both arguments must be non-negative. An overflowing product, such as
     * 2^32 slots of 2^32 each, throws ArithmeticException instead of wrapping.
     */
    public long totalSlotCapacity(long slotCount, long perSlotCapacity) {
        if (slotCount < 0L || perSlotCapacity < 0L) {
            throw new IllegalArgumentException("Slot count and capacity cannot be negative");
        }
        return safeMultiply(slotCount, perSlotCapacity);
    }

    public long outputAmount(long singleProcessOutput) {
        return ParallelNumbers.toLongSaturated(outputAmountExact(singleProcessOutput));
    }

    /**
     * Output per operation is the single-process output times parallelProcesses. For example, 5
     * per process at 8 processes gives 40.
     */
    public AbsoluteInteger outputAmountExact(long singleProcessOutput) {
        if (singleProcessOutput < 0L) {
            throw new IllegalArgumentException("Output amount cannot be negative");
        }
        return ParallelNumbers.multiply(parallelProcesses, singleProcessOutput);
    }

    public BigInteger outputAmountBig(long singleProcessOutput) {
        return ParallelNumbers.toBigInteger(outputAmountExact(singleProcessOutput));
    }

    public long energyPerTick(long singleProcessEnergy) {
        return BigNumberValues.toLongSaturated(energyPerTickExact(singleProcessEnergy));
    }

    /**
     * Energy scales the same way as output: 100 per process across 32 processes gives 3200 per
     * tick.
     */
    public BigNumber energyPerTickExact(long singleProcessEnergy) {
        if (singleProcessEnergy < 0L) {
            throw new IllegalArgumentException("Energy amount cannot be negative");
        }
        return BigNumberValues.multiply(BigNumberValues.of(singleProcessEnergy), BigNumberValues.of(parallelProcesses));
    }

    public BigInteger energyPerTickBig(long singleProcessEnergy) {
        return BigNumberValues.toBigIntegerSaturated(energyPerTickExact(singleProcessEnergy));
    }

    /**
     * Math.multiplyExact throws ArithmeticException when the long result would overflow.
     */
    public static long safeMultiply(long left, long right) {
        return Math.multiplyExact(left, right);
    }

    /**
     * A base at or above Long.MAX_VALUE stays at that ceiling, while smaller bases are multiplied.
     * For example, 64 per slot at a scale of 8 becomes 512. Fluid and chemical capacities skip
     * this check and are always multiplied.
     */
    private static AbsoluteInteger scaleItemCapacity(AbsoluteInteger baseCapacity, AbsoluteInteger multiplier) {
        return UNBOUNDED_ITEM_CAPACITY.compareTo(baseCapacity) <= 0
                ? UNBOUNDED_ITEM_CAPACITY.copy()
                : ParallelNumbers.multiply(baseCapacity, multiplier);
    }
}
