/*
 * Defines the nine compact fusion reactor tiers with the same ids, grades and Mekanism Extras
 * flags as the blast furnace tiers. Batch size grows with the ordinal, and FE capacity scales with
 * batch size. Item and fluid slots start from fixed bases of 64 and 16,000 for every tier.
 * `registryId` turns the id into a block name.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public enum CompactFusionReactorVariant implements CompactTierVariant {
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

    CompactFusionReactorVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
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
        // COMPACT runs 1 process, ULTIMATE 9 and INFINITE 17; this depends on declaration order.
        return 1 + ordinal() * 2;
    }

    @Override
    public long baseFeCapacity() {
        // Example: ELITE runs 7 processes, giving 7 × 64,000 = 448,000; `multiplyExact` throws
        // instead of wrapping on overflow.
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
        // COMPACT's empty id gives "compact_fusion_reactor"; COSMIC gives
        // "cosmic_compact_fusion_reactor".
        return id.isEmpty() ? "compact_fusion_reactor" : id + "_compact_fusion_reactor";
    }
}
