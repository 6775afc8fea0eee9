/*
 * The nine coke oven tiers, each holding an id, an optional Mekanism upgrade grade and a flag for
 * whether the tier needs Mekanism Extras. Batch size, energy capacity and slot capacities are all
 * derived from the constant's ordinal, so the order of the constants sets the numbers. registryId
 * turns the id into the block's registry name.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public enum CompactCokeOvenVariant implements CompactTierVariant {
    /**
     * The base tier has an empty id and no upgrade grade; registryId and grade callers must handle
     * both.
     */
    COMPACT("", null, false),
    BASIC("basic", MekUpgradeGrade.BASIC, false),
    ADVANCED("advanced", MekUpgradeGrade.ADVANCED, false),
    ELITE("elite", MekUpgradeGrade.ELITE, false),
    ULTIMATE("ultimate", MekUpgradeGrade.ULTIMATE, false),
    /**
     * From ABSOLUTE upward the tier is flagged as needing Mekanism Extras.
     */
    ABSOLUTE("absolute", MekUpgradeGrade.ABSOLUTE, true),
    SUPREME("supreme", MekUpgradeGrade.SUPREME, true),
    COSMIC("cosmic", MekUpgradeGrade.COSMIC, true),
    INFINITE("infinite", MekUpgradeGrade.INFINITE, true);

    private final String id;
    private final MekUpgradeGrade grade;
    private final boolean requiresMekanismExtras;

    CompactCokeOvenVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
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
        // Odd counts that grow by two per tier: COMPACT 1, BASIC 3, ULTIMATE 9, INFINITE 1 + 8 * 2
        // = 17. Reordering constants changes these values.
        return 1 + ordinal() * 2;
    }

    @Override
    public long baseFeCapacity() {
        // 64,000 FE per batch process: BASIC 192,000, INFINITE 1,088,000. multiplyExact throws
        // rather than wrapping on overflow.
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
        // For example "elite" gives "elite_compact_coke_oven", and the empty id gives
        // "compact_coke_oven".
        return id.isEmpty() ? "compact_coke_oven" : id + "_compact_coke_oven";
    }
}
