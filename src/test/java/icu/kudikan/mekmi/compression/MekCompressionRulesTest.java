/*
 * Checks MekCompressionRatio lookup and the arithmetic of MekCompressionProfile. The scale factor
 * is the ratio times an external parallelism; it multiplies energy, slot capacities, parallel
 * processes and output amounts. The checks also cover overflow past long, where long getters are
 * capped but the exact value is kept, and which constructor arguments are rejected.
 */
package icu.kudikan.mekmi.compression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class MekCompressionRulesTest {
    @Test
    void onlyListedRatiosAreAccepted() {
        // fromValue returns only listed ratios; unlisted values such as 3 and 0 throw
        // IllegalArgumentException.
        assertEquals(MekCompressionRatio.X128, MekCompressionRatio.fromValue(128L));
        assertEquals("x68157440", MekCompressionRatio.fromValue(68_157_440L).suffix());
        assertThrows(IllegalArgumentException.class, () -> MekCompressionRatio.fromValue(3L));
        assertThrows(IllegalArgumentException.class, () -> MekCompressionRatio.fromValue(0L));
    }

    @Test
    void profileScalesEveryCapacityByRatioTimesExternalParallelism() {
        // Ratio 8 with external parallelism 2 gives a factor of 16: 1,000 energy becomes 16,000,
        // 64 items 1,024, and 4,000 fluid 64,000.
        MekCompressionProfile profile = MekCompressionProfile.fromBase(MekCompressionRatio.X8, 1_000L,
                ParallelNumbers.valueOf(64L), ParallelNumbers.valueOf(4_000L), ParallelNumbers.valueOf(10L),
                ParallelNumbers.valueOf(2L));
        assertEquals(8L, profile.ratio());
        assertEquals(16L, ParallelNumbers.toLongExact(profile.parallelProcesses()));
        assertEquals(16_000L, profile.energyCapacityLong());
        assertEquals(1_024L, profile.itemSlotCapacityLong());
        assertEquals(64_000L, profile.fluidSlotCapacityLong());
        // An output of 3 is multiplied by the same factor of 16.
        assertEquals(48L, profile.outputAmount(3L));
        // Three upgrades raise the 16,000 capacity to 128,000, eight times more.
        assertEquals(128_000L, profile.energyCapacityWithUpgrades(3).getEnergyStoredLong());
    }

    @Test
    void unboundedItemCapacityIsNotScaledButLargeAmountsStayExact() {
        MekCompressionProfile profile = MekCompressionProfile.fromBase(MekCompressionRatio.X68157440, Long.MAX_VALUE,
                Long.MAX_VALUE, Long.MAX_VALUE, 1L);
        // An item capacity of Long.MAX_VALUE is left unscaled.
        assertEquals(Long.MAX_VALUE, profile.itemSlotCapacityLong());
        // The long fluid view stops at Long.MAX_VALUE, while the exact value checked next is
        // Long.MAX_VALUE × 68,157,440.
        assertEquals(Long.MAX_VALUE, profile.fluidSlotCapacityLong());
        assertEquals(BigInteger.valueOf(Long.MAX_VALUE).multiply(BigInteger.valueOf(68_157_440L)),
                ParallelNumbers.toBigInteger(profile.fluidSlotCapacity()));
        // An output that would overflow stays at Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, profile.outputAmount(Long.MAX_VALUE));
    }

    @Test
    void compressionNeverChangesSpeedOrAcceptsAnEmptyProfile() {
        // A double argument of 1.5 throws, as does a zero in the second or in the first argument.
        assertThrows(IllegalArgumentException.class, () -> new MekCompressionProfile(2L, 2L, 1.5D, 0L, 1L, 1L, 1L));
        assertThrows(IllegalArgumentException.class, () -> new MekCompressionProfile(2L, 0L, 1.0D, 0L, 1L, 1L, 1L));
        assertThrows(IllegalArgumentException.class, () -> new MekCompressionProfile(0L, 1L, 1.0D, 0L, 1L, 1L, 1L));
    }
}
