/*
 * The nine distillation tower tiers, each with an id, an optional upgrade grade and a Mekanism
 * Extras flag. Batch size comes from the ordinal; energy capacity comes from the batch size; slot
 * capacities pass fixed base amounts to slotCapacity. registryId builds the block name from the
 * id.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public enum CompactDistillationVariant implements CompactTierVariant {
    /**
     * The base tier's id is empty and its grade is null.
     */
    COMPACT("", null, false),
    BASIC("basic", MekUpgradeGrade.BASIC, false),
    ADVANCED("advanced", MekUpgradeGrade.ADVANCED, false),
    ELITE("elite", MekUpgradeGrade.ELITE, false),
    ULTIMATE("ultimate", MekUpgradeGrade.ULTIMATE, false),
    /**
     * ABSOLUTE and every tier after it require Mekanism Extras.
     */
    ABSOLUTE("absolute", MekUpgradeGrade.ABSOLUTE, true),
    SUPREME("supreme", MekUpgradeGrade.SUPREME, true),
    COSMIC("cosmic", MekUpgradeGrade.COSMIC, true),
    INFINITE("infinite", MekUpgradeGrade.INFINITE, true);

    private final String id;
    private final MekUpgradeGrade grade;
    private final boolean requiresMekanismExtras;

    CompactDistillationVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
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
        // The ordinal sets the count: COMPACT 1, ELITE 7, COSMIC 15, INFINITE 17; moving a
        // constant changes its batch size.
        return 1 + ordinal() * 2;
    }

    @Override
    public long baseFeCapacity() {
        // 64,000 FE for each batch process, so ADVANCED has 320,000; multiplyExact throws
        // ArithmeticException on overflow.
        return Math.multiplyExact(64_000L, batchProcesses());
    }

    @Override
    public AbsoluteInteger fluidSlotCapacity() {
        return slotCapacity(16_000L);
    }

    @Override
    public AbsoluteInteger itemSlotCapacity() {
        return slotCapacity(64L);
    }

    @Override
    public String registryId() {
        // An empty id gives "compact_distillation_tower", and "supreme" gives
        // "supreme_compact_distillation_tower".
        return id.isEmpty() ? "compact_distillation_tower" : id + "_compact_distillation_tower";
    }
}
