/*
 * Checks how CompactExactRecipeMath spreads probability applications over parallel lanes, and
 * checks the lane counts, capacities and multipliers of the CompactEbfVariant tiers.
 */
package icu.kudikan.mekmi.machines.compact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.parallelapi.ParallelNumbers;

import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

class CompactRecipeMathAndTiersTest {
    private static long lane(float probability, long multiplier, int batches, int lane) {
        // The multiplier goes in as a ParallelNumbers value and the result comes back through
        // toLongExact, so each lane is compared as a plain long.
        AbsoluteInteger applications = CompactExactRecipeMath.probabilityApplications(probability,
                ParallelNumbers.valueOf(multiplier), batches, lane);
        return ParallelNumbers.toLongExact(applications);
    }

    @Test
    void guaranteedApplicationsFillTheLanesInOrder() {
        // 0.5 × 4 × 3 batches gives 6 applications: lane 0 takes its full 4, lane 1 the remaining
        // 2 and lane 2 none.
        assertEquals(4L, lane(0.5f, 4L, 3, 0));
        assertEquals(2L, lane(0.5f, 4L, 3, 1));
        assertEquals(0L, lane(0.5f, 4L, 3, 2));
        // 0.1 is read as exactly one tenth: 10 x 1 applications give one.
        assertEquals(1L, lane(0.1f, 10L, 1, 0));
    }

    @Test
    void probabilityEdgesAndStrayLanes() {
        // NaN and 0 yield nothing, and 1.5 is capped at the multiplier of 4.
        assertEquals(0L, lane(Float.NaN, 4L, 1, 0));
        assertEquals(0L, lane(0f, 4L, 1, 0));
        assertEquals(4L, lane(1.5f, 4L, 1, 0));
        // A lane outside the batch counts as lane 0 of a one-lane batch.
        assertEquals(2L, lane(0.5f, 4L, 2, 7));
    }

    @Test
    void tierLanesGrowByTwoAndScaleCapacities() {
        // Lanes run 1, 3, ..., 17.
        assertEquals(1, CompactEbfVariant.COMPACT.batchProcesses());
        assertEquals(3, CompactEbfVariant.BASIC.batchProcesses());
        assertEquals(17, CompactEbfVariant.INFINITE.batchProcesses());
        assertEquals(16_000L, CompactEbfVariant.COMPACT.baseFeCapacity());
        assertEquals(56_000L, CompactEbfVariant.ELITE.baseFeCapacity());
        // 4,096 × 17 matches the 17 lanes of INFINITE.
        assertEquals(4_096L * 17L, CompactEbfVariant.INFINITE.itemSlotCapacityLong());
        // 24 = 3 BASIC lanes × ratio 8.
        assertEquals(24L, ParallelNumbers.toLongExact(CompactEbfVariant.BASIC.processingMultiplier(MekCompressionRatio.X8)));
        assertThrows(IllegalArgumentException.class, () -> CompactEbfVariant.BASIC.slotCapacity(-1L));
    }
}
