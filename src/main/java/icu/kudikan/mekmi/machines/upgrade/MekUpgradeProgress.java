/*
 * Tracks one upgrade of a machine's grade and compression ratio. begin fixes a higher target and
 * scales the base cost by the target ratio, addContribution absorbs materials and FE up to that
 * cost and derives progress from them, and complete, allowed only once isComplete holds, makes the
 * target current and clears the tracking so another begin is accepted. A non-null targetRatio
 * marks an upgrade as running; addContribution without one throws.
 */
package icu.kudikan.mekmi.machines.upgrade;

import icu.kudikan.mekmi.compression.MekCompressionRatio;

import java.math.BigInteger;
import java.util.Objects;

public final class MekUpgradeProgress {
    /**
     * Grade and ratio already reached; only complete changes them.
     */
    private MekUpgradeGrade currentTier;
    private MekCompressionRatio currentRatio;
    /**
     * Target fields and both costs stay null while no upgrade runs.
     */
    private MekUpgradeGrade targetTier;
    private MekCompressionRatio targetRatio;
    private MekUpgradeCost cost;
    private MekUpgradeCost baseCost;
    private BigInteger progress = BigInteger.ZERO;
    private BigInteger consumedMaterials = BigInteger.ZERO;
    private BigInteger consumedFe = BigInteger.ZERO;

    public MekUpgradeProgress(MekCompressionRatio currentRatio) {
        this(MekUpgradeGrade.BASIC, currentRatio);
    }

    public MekUpgradeProgress(MekUpgradeGrade currentTier, MekCompressionRatio currentRatio) {
        this.currentTier = Objects.requireNonNull(currentTier, "currentTier");
        this.currentRatio = Objects.requireNonNull(currentRatio, "currentRatio");
    }

    public MekUpgradeGrade currentTier() {
        return currentTier;
    }

    public MekCompressionRatio currentRatio() {
        return currentRatio;
    }

    public MekUpgradeGrade targetTier() {
        return targetTier;
    }

    public MekCompressionRatio targetRatio() {
        return targetRatio;
    }

    public MekUpgradeCost cost() {
        return cost;
    }

    public BigInteger progress() {
        return progress;
    }

    public BigInteger consumedMaterials() {
        return consumedMaterials;
    }

    public BigInteger consumedFe() {
        return consumedFe;
    }

    /**
     * Keeps the current grade, so the target ratio must exceed the current ratio.
     */
    public void begin(MekCompressionRatio target, MekUpgradeCost baseCost) {
        begin(currentTier, target, baseCost);
    }

    public void begin(MekUpgradeGrade targetTier, MekCompressionRatio target, MekUpgradeCost baseCost) {
        Objects.requireNonNull(targetTier, "targetTier");
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(baseCost, "baseCost");
        // Rejects anything not strictly higher: a lower grade, or the same grade with an equal or
        // smaller ratio value; a higher grade may take any ratio.
        if (targetTier.ordinal() < currentTier.ordinal()
                || targetTier == currentTier && target.value() <= currentRatio.value()) {
            throw new IllegalArgumentException("Upgrade target must be higher than the current grade or ratio");
        }
        // Checked after the argument checks, so bad arguments report IllegalArgumentException even
        // while an upgrade runs.
        if (this.targetRatio != null) throw new IllegalStateException("An upgrade is already in progress");
        this.targetTier = targetTier;
        this.targetRatio = target;
        this.baseCost = baseCost;
        // The cost to pay is the base scaled by the target ratio value, so base materials 10 at
        // ratio 4 require 40.
        this.cost = baseCost.scaledBy(target.value());
        this.progress = BigInteger.ZERO;
        this.consumedMaterials = BigInteger.ZERO;
        this.consumedFe = BigInteger.ZERO;
    }

    /**
     * Adds a material/FE contribution. Progress follows the slower of material and FE progress
     * so neither of them can be ignored.
     *
     * @return accepted material + FE amount
     */
    public BigInteger addContribution(BigInteger materials, BigInteger fe) {
        if (targetRatio == null || cost == null) {
            throw new IllegalStateException("No upgrade is in progress");
        }
        Objects.requireNonNull(materials, "materials");
        Objects.requireNonNull(fe, "fe");
        if (materials.signum() < 0 || fe.signum() < 0) {
            throw new IllegalArgumentException("Upgrade contribution cannot be negative");
        }
        // Only the remaining amount is taken; extra material or FE is refused and shows up as a
        // smaller return value.
        BigInteger acceptedMaterials = materials.min(cost.materialCount().subtract(consumedMaterials));
        BigInteger acceptedFe = fe.min(cost.feCost().subtract(consumedFe));
        consumedMaterials = consumedMaterials.add(acceptedMaterials);
        consumedFe = consumedFe.add(acceptedFe);

        // Progress is proportional with floor division, and a zero-cost side counts as fully done.
        // Example: cost (40, 2000, 400) after 10 materials and 1000 FE gives 100 and 200, so
        // progress becomes 100 and 1010 is returned.
        BigInteger materialProgress = cost.materialCount().signum() == 0
                ? cost.progressRequired()
                : cost.progressRequired().multiply(consumedMaterials).divide(cost.materialCount());
        BigInteger feProgress = cost.feCost().signum() == 0
                ? cost.progressRequired()
                : cost.progressRequired().multiply(consumedFe).divide(cost.feCost());
        // max keeps progress from ever going down.
        progress = progress.max(materialProgress.min(feProgress));
        return acceptedMaterials.add(acceptedFe);
    }

    public boolean isComplete() {
        // All three thresholds must be met; false when no upgrade is in progress.
        return cost != null
                && progress.compareTo(cost.progressRequired()) >= 0
                && consumedMaterials.compareTo(cost.materialCount()) >= 0
                && consumedFe.compareTo(cost.feCost()) >= 0;
    }

    /**
     * Promotes the target to current and resets all tracking so begin can run again. The returned
     * record carries the base cost; its scaled cost is what was paid.
     */
    public MekUpgradeTarget complete() {
        if (!isComplete()) throw new IllegalStateException("Upgrade progress is not complete");
        MekUpgradeGrade resultTier = targetTier;
        MekCompressionRatio resultRatio = targetRatio;
        MekUpgradeTarget result = new MekUpgradeTarget(resultTier, resultRatio, baseCost);
        currentTier = resultTier;
        currentRatio = resultRatio;
        // Clearing targetRatio is what lets begin accept a new upgrade.
        targetTier = null;
        targetRatio = null;
        cost = null;
        baseCost = null;
        progress = BigInteger.ZERO;
        consumedMaterials = BigInteger.ZERO;
        consumedFe = BigInteger.ZERO;
        return result;
    }
}
