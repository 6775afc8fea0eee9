package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/**
 * Tier order matters: the ordinal sets batch size and capacity, so reordering or inserting
 * constants changes every later tier.
 */
public enum CompactPressurizerVariant implements CompactTierVariant {
    /**
     * COMPACT has an empty id and no grade; registryId relies on the empty id for the bare name.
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

    CompactPressurizerVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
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
        // Yields 1, 3, 5 … 17 from COMPACT through INFINITE.
        return 1 + ordinal() * 2;
    }

    @Override
    public long baseFeCapacity() {
        // 64,000 per batch process. For example, ULTIMATE gives 9 × 64,000 = 576,000.
        // multiplyExact throws rather than wrapping on overflow.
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
        // For example, COSMIC yields "cosmic_compact_pressurizer".
        return id.isEmpty() ? "compact_pressurizer" : id + "_compact_pressurizer";
    }
}
