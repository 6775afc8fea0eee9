/*
 * Contract shared by the compact tier rosters. Implementors supply the ordinal, batch count,
 * capacities and registry id. The default methods build on these to give the compression-scaled
 * processing multiplier, the capacities saturated to long, and a slot capacity of a per-lane
 * amount times the batch count. An enum meets the ordinal requirement through Enum.ordinal.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.parallelapi.ParallelNumbers;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/**
 * Shared tier roster for the compact MI multiblocks.
 */
public interface CompactTierVariant {

    int ordinal();
    /** Batch-process count (parallel processes). */
    int batchProcesses();
    long baseFeCapacity();
    AbsoluteInteger itemSlotCapacity();
    AbsoluteInteger fluidSlotCapacity();

    String registryId();

    default AbsoluteInteger processingMultiplier(MekCompressionRatio ratio) {
        return ParallelNumbers.multiply(ratio.parallelProcesses(), batchProcesses());
    }

    default long itemSlotCapacityLong() {
        return ParallelNumbers.toLongSaturated(itemSlotCapacity());
    }

    default long fluidSlotCapacityLong() {
        return ParallelNumbers.toLongSaturated(fluidSlotCapacity());
    }

    /**
     * Scales by batchProcesses only, not by a compression ratio. For example, 64 per lane with 3
     * batches gives 192. Negative amounts are rejected.
     */
    default AbsoluteInteger slotCapacity(long perLane) {
        if (perLane < 0) {
            throw new IllegalArgumentException("Per-lane capacity cannot be negative");
        }
        return ParallelNumbers.multiply(ParallelNumbers.valueOf(perLane), batchProcesses());
    }
}
