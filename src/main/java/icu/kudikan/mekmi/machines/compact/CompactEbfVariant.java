/*
 * Defines the nine compact blast furnace tiers, each with an upgrade grade (null for COMPACT) and
 * a flag marking the tiers that need Mekanism Extras. Process count, energy capacity and item slot
 * size are derived from the constant or its ordinal, so reordering constants changes them.
 * `factoryLaneX`, `factoryLaneStep`, `factoryGuiWidth` and `playerInventoryX` give the factory
 * screen layout. `registryId` turns the id into a block name.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public enum CompactEbfVariant implements CompactTierVariant {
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

    CompactEbfVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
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

    public int factoryProcesses() {
        // Process count grows by two per tier: COMPACT is 1, BASIC 3, ULTIMATE 9, and INFINITE
        // (ordinal 8) 17.
        return 1 + ordinal() * 2;
    }

    @Override
    public int batchProcesses() {
        return factoryProcesses();
    }

    @Override
    public long baseFeCapacity() {
        // COMPACT is special-cased to 16,000 instead of 1 × 8,000; BASIC gets 3 × 8,000 = 24,000.
        // `multiplyExact` throws on overflow instead of wrapping.
        return this == COMPACT ? 16_000L : Math.multiplyExact(factoryProcesses(), 8_000L);
    }

    @Override
    public AbsoluteInteger fluidSlotCapacity() {
        return slotCapacity(16_000L);
    }

    public int factoryItemSlotCapacity() {
        return switch (this) {
            // The five tiers that need no Mekanism Extras keep a normal 64-item slot; the extras
            // tiers double from 512 upward.
            case COMPACT, BASIC, ADVANCED, ELITE, ULTIMATE -> 64;
            case ABSOLUTE -> 512;
            case SUPREME -> 1_024;
            case COSMIC -> 2_048;
            case INFINITE -> 4_096;
        };
    }

    @Override
    public AbsoluteInteger itemSlotCapacity() {
        return slotCapacity(factoryItemSlotCapacity());
    }

    public int factoryLaneX() {
        return switch (this) {
            case BASIC -> 55;
            case ADVANCED -> 35;
            case ELITE -> 29;
            default -> 27;
        };
    }

    public int factoryLaneStep() {
        return switch (this) {
            case BASIC -> 38;
            case ADVANCED -> 26;
            default -> 19;
        };
    }

    public int factoryGuiWidth() {
        return switch (this) {
            case COMPACT, BASIC, ADVANCED, ELITE -> 176;
            case ULTIMATE -> 210;
            case ABSOLUTE, SUPREME, COSMIC, INFINITE -> {
                // extraTier runs from 0 for ABSOLUTE to 3 for INFINITE. ABSOLUTE gives 176 + 36 ×
                // 2 + 0 = 248, and INFINITE gives 176 + 36 × 5 + 6 = 362.
                int extraTier = ordinal() - ABSOLUTE.ordinal();
                yield 176 + 18 * 2 * (extraTier + 2) + 2 * extraTier;
            }
        };
    }

    public int playerInventoryX() {
        // Centres the 162-pixel-wide player inventory: a width of 176 gives x = 7, and a width of
        // 210 gives x = 24.
        return (factoryGuiWidth() - 162) / 2;
    }

    @Override
    public String registryId() {
        // COMPACT's empty id yields the bare name; ELITE becomes
        // "elite_compact_electric_blast_furnace".
        return id.isEmpty() ? "compact_electric_blast_furnace" : id + "_compact_electric_blast_furnace";
    }
}
