/*
 * Tier list for the compact vacuum freezer, with the same tiers and Mekanism Extras flags as the
 * universal factory but smaller figures. Batch processes still rise by two per ordinal, energy is
 * 64,000 per batch process, and both slot kinds go through the interface's slotCapacity helper.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/** Tier progression for the compact vacuum freezer. */
public enum CompactVacuumFreezerVariant implements CompactTierVariant {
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

    CompactVacuumFreezerVariant(String id, MekUpgradeGrade grade) { this(id, grade, false); }
    CompactVacuumFreezerVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
        this.id = id;
        this.grade = grade;
        this.requiresMekanismExtras = requiresMekanismExtras;
    }

    public String id() { return id; }
    public MekUpgradeGrade grade() { return grade; }
    public boolean requiresMekanismExtras() { return requiresMekanismExtras; }
    /**
     * Based on the ordinal: COMPACT gives 1, ADVANCED 5 and INFINITE 17, so reordering the
     * constants shifts every tier.
     */
    @Override public int batchProcesses() { return 1 + ordinal() * 2; }
    /**
     * INFINITE gives 64,000 × 17 = 1,088,000; multiplyExact throws rather than wraps on overflow.
     */
    @Override public long baseFeCapacity() { return Math.multiplyExact(64_000L, batchProcesses()); }
    @Override public AbsoluteInteger fluidSlotCapacity() { return slotCapacity(16_000L); }
    @Override public AbsoluteInteger itemSlotCapacity() { return slotCapacity(64L); }
    /**
     * The empty COMPACT id gives the unprefixed name; other tiers give names like
     * cosmic_compact_vacuum_freezer.
     */
    @Override public String registryId() { return id.isEmpty() ? "compact_vacuum_freezer" : id + "_compact_vacuum_freezer"; }
}
