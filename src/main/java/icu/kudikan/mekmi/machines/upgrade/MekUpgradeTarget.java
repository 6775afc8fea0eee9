/*
 * Result of a finished upgrade: grade, ratio and the unscaled base cost, all non-null; scaledCost
 * recomputes what was paid.
 */
package icu.kudikan.mekmi.machines.upgrade;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.tiers.MekTier;

import java.util.Objects;

public record MekUpgradeTarget(MekUpgradeGrade tier, MekCompressionRatio ratio, MekUpgradeCost baseCost) {
    public MekUpgradeTarget {
        Objects.requireNonNull(tier, "tier");
        Objects.requireNonNull(ratio, "ratio");
        Objects.requireNonNull(baseCost, "baseCost");
    }

    public MekUpgradeTarget(MekCompressionRatio ratio, MekUpgradeCost baseCost) {
        this(MekUpgradeGrade.BASIC, ratio, baseCost);
    }

    /**
     * Converts by constant name, so a MekTier with no same-named grade makes valueOf throw
     * IllegalArgumentException.
     */
    public MekUpgradeTarget(MekTier tier, MekCompressionRatio ratio, MekUpgradeCost baseCost) {
        this(MekUpgradeGrade.valueOf(tier.name()), ratio, baseCost);
    }

    /**
     * The base cost scaled by the ratio's value.
     */
    public MekUpgradeCost scaledCost() {
        return baseCost.scaledBy(ratio.value());
    }
}
