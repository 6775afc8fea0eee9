/*
 * Tier ladder for the oil drilling rig: each constant holds an id prefix, an upgrade grade (null
 * for COMPACT) and whether Mekanism Extras is required. Batch size and energy capacity come from
 * the constant's position, so reordering the constants changes them.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public enum CompactOilDrillingRigVariant implements CompactTierVariant {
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

    CompactOilDrillingRigVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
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
        // Batch size is 1 + 2 × ordinal: COMPACT 1, BASIC 3, COSMIC 15, INFINITE 17.
        return 1 + ordinal() * 2;
    }

    @Override
    public long baseFeCapacity() {
        // Capacity is 64,000 FE per batch process, so BASIC has 192,000 and INFINITE has
        // 1,088,000; multiplyExact throws rather than wrapping on overflow.
        return Math.multiplyExact(64_000L, batchProcesses());
    }

    @Override
    public AbsoluteInteger itemSlotCapacity() {
        // Base amounts of 64 items and 16,000 fluid are handed to the interface's slotCapacity.
        return slotCapacity(64L);
    }

    @Override
    public AbsoluteInteger fluidSlotCapacity() {
        return slotCapacity(16_000L);
    }

    @Override
    public String registryId() {
        // COMPACT's empty id gives the bare name; other tiers get a prefix, so ELITE gives
        // "elite_compact_oil_drilling_rig".
        return id.isEmpty() ? "compact_oil_drilling_rig" : id + "_compact_oil_drilling_rig";
    }
}
