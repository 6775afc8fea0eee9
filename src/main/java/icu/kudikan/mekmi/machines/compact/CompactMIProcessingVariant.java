/*
 * Tier ladder for compact processing machines, from the unprefixed COMPACT tier up to INFINITE.
 * Each tier carries a registry id prefix, an optional upgrade grade and whether it needs Mekanism
 * Extras. Batch size, base energy capacity and slot capacities all follow from the constant's
 * declaration order. The registry id helpers combine the prefix with a kind or family key.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;
import icu.kudikan.parallelapi.ParallelNumbers;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public enum CompactMIProcessingVariant implements CompactTierVariant {
    /**
     * COMPACT has no grade (null) and an empty id, which the registry id methods treat as meaning
     * no prefix.
     */
    COMPACT("", null, false),
    BASIC("basic", MekUpgradeGrade.BASIC, false),
    ADVANCED("advanced", MekUpgradeGrade.ADVANCED, false),
    ELITE("elite", MekUpgradeGrade.ELITE, false),
    ULTIMATE("ultimate", MekUpgradeGrade.ULTIMATE, false),
    ABSOLUTE("absolute", MekUpgradeGrade.ABSOLUTE, true),
    SUPREME("supreme", MekUpgradeGrade.SUPREME, true),
    COSMIC("cosmic", MekUpgradeGrade.COSMIC, true),
    INFINITE("infinite", MekUpgradeGrade.INFINITE, true);

    private final String id;
    private final MekUpgradeGrade grade;
    private final boolean requiresMekanismExtras;

    CompactMIProcessingVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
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

    @Override
    public int batchProcesses() {
        // Derived from declaration position, so reordering the constants changes every tier's
        // numbers: COMPACT 1, BASIC 3, ADVANCED 5, … INFINITE 17.
        return 1 + ordinal() * 2;
    }

    @Override
    public long baseFeCapacity() {
        // 64 000 FE per batch, for example ELITE 7 × 64 000 = 448 000 and INFINITE 17 × 64 000 = 1
        // 088 000; multiplyExact throws rather than wrapping on overflow.
        return Math.multiplyExact(64_000L, batchProcesses());
    }

    @Override
    public AbsoluteInteger itemSlotCapacity() {
        return slotCapacity(64L);
    }

    @Override
    public AbsoluteInteger fluidSlotCapacity() {
        return slotCapacity(16_000L);
    }

    @Override
    public String registryId() {
        // Yields "compact_mi_processing" for COMPACT and, for example,
        // "elite_compact_mi_processing" for ELITE.
        return id.isEmpty() ? "compact_mi_processing" : id + "_compact_mi_processing";
    }

    public String registryId(CompactMIProcessingKind kind) {
        return id.isEmpty() ? kind.baseRegistryId() : id + "_" + kind.baseRegistryId();
    }

    public String registryId(String familyKey) {
        return id.isEmpty() ? "compact_" + familyKey : id + "_compact_" + familyKey;
    }

    @Override
    public AbsoluteInteger processingMultiplier(MekCompressionRatio ratio) {
        // Total parallel work is the compression ratio's parallel count times this tier's batch
        // count, multiplied through ParallelNumbers into an AbsoluteInteger.
        return ParallelNumbers.multiply(ratio.parallelProcesses(), batchProcesses());
    }
}
