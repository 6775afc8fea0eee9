/*
 * Tiers for compact steam machines. Each tier maps to an upgrade grade and a flag for whether it
 * needs Mekanism Extras. The tier's ordinal sets batchProcesses, which scales EU output, fluid
 * capacity and item capacity. The ratio-aware methods first multiply the batch count by the
 * compression ratio's parallel processes using AbsoluteInteger arithmetic, then convert the result
 * to a saturated long or an exact BigInteger. The static helpers reject negative inputs and cap
 * results at Long.MAX_VALUE.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public enum CompactSteamVariant {
    /**
     * COMPACT has an empty id and a null grade, so registryId falls back to the bare base id, and
     * any caller of grade() must handle null.
     */
    COMPACT("", null, false),
    BASIC("basic", MekUpgradeGrade.BASIC, false),
    ADVANCED("advanced", MekUpgradeGrade.ADVANCED, false),
    ELITE("elite", MekUpgradeGrade.ELITE, false),
    ULTIMATE("ultimate", MekUpgradeGrade.ULTIMATE, false),
    /**
     * From ABSOLUTE upward, every tier requires Mekanism Extras.
     */
    ABSOLUTE("absolute", MekUpgradeGrade.ABSOLUTE, true),
    SUPREME("supreme", MekUpgradeGrade.SUPREME, true),
    COSMIC("cosmic", MekUpgradeGrade.COSMIC, true),
    INFINITE("infinite", MekUpgradeGrade.INFINITE, true);

    public static final long BASE_FLUID_CAPACITY = 16_000L;

    private final String id;
    private final MekUpgradeGrade grade;
    private final boolean requiresMekanismExtras;

    CompactSteamVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
        this.id = id;
        this.grade = grade;
        this.requiresMekanismExtras = requiresMekanismExtras;
    }

    public String id() {
        return id;
    }

    public MekUpgradeGrade grade() {
        return grade;
    }

    public boolean requiresMekanismExtras() {
        return requiresMekanismExtras;
    }

    /** Number of parallel batch processes: 1, plus 2 per tier step. */
    public int batchProcesses() {
        // Depends on declaration order: COMPACT gives 1, BASIC 3, ADVANCED 5 and INFINITE 17.
        // Reordering the constants changes every derived value.
        return 1 + ordinal() * 2;
    }

    public long baseOutputEu(CompactSteamMachineType type) {
        // For example, ADVANCED with BOILER gives 256 × 5 = 1280.
        return saturatingMultiply(type.baseEuPerTick(), batchProcesses());
    }

    public AbsoluteInteger processingMultiplier(MekCompressionRatio ratio) {
        return ParallelNumbers.multiply(ratio.parallelProcesses(), batchProcesses());
    }

    public long outputEu(CompactSteamMachineType type, MekCompressionRatio ratio) {
        // Same product as outputEuBig, but capped when it does not fit in a long.
        return ParallelNumbers.toLongSaturated(ParallelNumbers.multiply(processingMultiplier(ratio), type.baseEuPerTick()));
    }

    public BigInteger outputEuBig(CompactSteamMachineType type, MekCompressionRatio ratio) {
        return ParallelNumbers.toBigInteger(ParallelNumbers.multiply(processingMultiplier(ratio), type.baseEuPerTick()));
    }

    public long baseFluidCapacity() {
        // For example, ELITE gives 16000 × 7 = 112000 mB, with no compression ratio applied.
        return saturatingMultiply(BASE_FLUID_CAPACITY, batchProcesses());
    }

    public long fluidCapacity(MekCompressionRatio ratio) {
        return ParallelNumbers.toLongSaturated(ParallelNumbers.multiply(processingMultiplier(ratio), BASE_FLUID_CAPACITY));
    }

    public AbsoluteInteger fluidCapacityExact(MekCompressionRatio ratio) {
        return ParallelNumbers.multiply(processingMultiplier(ratio), BASE_FLUID_CAPACITY);
    }

    public long itemCapacity(MekCompressionRatio ratio) {
        // Allows 64 items per lane, scaled by the ratio and the batch count.
        return ParallelNumbers.toLongSaturated(ParallelNumbers.multiply(processingMultiplier(ratio), 64L));
    }

    public String registryId(CompactSteamMachineType type) {
        // For example, ELITE with BOILER gives "elite_compact_boiler".
        return id.isEmpty() ? type.baseRegistryId() : id + "_" + type.baseRegistryId();
    }

    public static long saturatingMultiply(long left, long right) {
        if (left < 0 || right < 0) {
            throw new IllegalArgumentException("Steam-machine values cannot be negative");
        }
        // Returning early on zero also prevents a division by zero in the overflow check below.
        if (left == 0 || right == 0) {
            return 0;
        }
        // When left exceeds MAX / right, the true product would pass Long.MAX_VALUE, so the method
        // returns the cap instead of a wrapped negative.
        if (left > Long.MAX_VALUE / right) {
            return Long.MAX_VALUE;
        }
        return left * right;
    }

    public static long saturatingAdd(long left, long right) {
        if (left < 0 || right < 0) {
            throw new IllegalArgumentException("Steam-machine values cannot be negative");
        }
        // Checks whether left + right would pass Long.MAX_VALUE before adding.
        if (left > Long.MAX_VALUE - right) {
            return Long.MAX_VALUE;
        }
        return left + right;
    }
}
