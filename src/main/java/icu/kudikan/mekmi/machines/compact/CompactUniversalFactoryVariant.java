/*
 * Lists the universal factory tiers in order, from COMPACT, which has no upgrade grade, up to
 * INFINITE. Each tier's figures derive from its ordinal: batch processes rise by two per tier, and
 * FE capacity scales with them. The last four tiers are flagged as requiring Mekanism Extras.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;
import icu.kudikan.parallelapi.ParallelNumbers;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/** Tier progression for the compact universal factory. */
public enum CompactUniversalFactoryVariant implements CompactTierVariant {
    COMPACT("", null),
    BASIC("basic", MekUpgradeGrade.BASIC),
    ADVANCED("advanced", MekUpgradeGrade.ADVANCED),
    ELITE("elite", MekUpgradeGrade.ELITE),
    ULTIMATE("ultimate", MekUpgradeGrade.ULTIMATE),
    ABSOLUTE("absolute", MekUpgradeGrade.ABSOLUTE, true),
    SUPREME("supreme", MekUpgradeGrade.SUPREME, true),
    COSMIC("cosmic", MekUpgradeGrade.COSMIC, true),
    INFINITE("infinite", MekUpgradeGrade.INFINITE, true);

    private final String id;
    private final MekUpgradeGrade grade;
    private final boolean requiresMekanismExtras;

    CompactUniversalFactoryVariant(String id, MekUpgradeGrade grade) { this(id, grade, false); }
    CompactUniversalFactoryVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
        this.id = id;
        this.grade = grade;
        this.requiresMekanismExtras = requiresMekanismExtras;
    }

    public String id() { return id; }
    public MekUpgradeGrade grade() { return grade; }
    public boolean requiresMekanismExtras() { return requiresMekanismExtras; }
    /**
     * Because this is based on the ordinal, reordering the constants changes every tier's numbers:
     * COMPACT gives 1, BASIC 3 and INFINITE 17.
     */
    @Override public int batchProcesses() { return 1 + ordinal() * 2; }
    private static final long BASE_FE_CAPACITY = 1_500_000_000L;
    /**
     * multiplyExact throws ArithmeticException on long overflow instead of wrapping; INFINITE
     * gives 1,500,000,000 × 17 = 25,500,000,000.
     */
    @Override public long baseFeCapacity() { return Math.multiplyExact(BASE_FE_CAPACITY, batchProcesses()); }
    /**
     * Item slots are capped at Long.MAX_VALUE directly rather than going through slotCapacity like
     * the fluid slots.
     */
    @Override public AbsoluteInteger itemSlotCapacity() { return ParallelNumbers.valueOf(Long.MAX_VALUE); }
    @Override public AbsoluteInteger fluidSlotCapacity() { return slotCapacity(16_000L); }
    /**
     * COMPACT's empty id yields the bare name; other tiers get a prefix, e.g.
     * elite_compact_universal_factory.
     */
    @Override public String registryId() { return id.isEmpty() ? "compact_universal_factory" : id + "_compact_universal_factory"; }

    @Override
    public AbsoluteInteger processingMultiplier(MekCompressionRatio compressionRatio) {
        // Multiplies the ratio's parallel process count by this tier's batch size through
        // ParallelNumbers.
        return ParallelNumbers.multiply(compressionRatio.parallelProcesses(), this.batchProcesses());
    }
}
