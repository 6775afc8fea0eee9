/*
 * Thin front end over one MekUpgradeProgress: beginUpgrade starts a target, each acceptComponent
 * call feeds one component plus an FE budget when the component kind matches the target grade, and
 * finishIfComplete promotes the target once every requirement is met, returning null otherwise.
 */
package icu.kudikan.mekmi.machines.upgrade;

import icu.kudikan.mekmi.compression.MekCompressionRatio;

import java.math.BigInteger;
import java.util.Objects;

public final class MekCompactUpgradeHandler {
    private final MekUpgradeProgress progress;

    public MekCompactUpgradeHandler(MekUpgradeProgress progress) {
        this.progress = Objects.requireNonNull(progress, "progress");
    }

    public MekUpgradeProgress progress() {
        return progress;
    }

    public void beginUpgrade(MekUpgradeGrade targetGrade, MekCompressionRatio targetRatio, MekUpgradeCost baseCost) {
        progress.begin(targetGrade, targetRatio, baseCost);
    }

    /**
     * Returns the materials actually consumed, so 1 when the component was taken and 0 on a grade
     * mismatch, with no upgrade running, or when materials are already full; FE taken from the
     * budget is not part of the result.
     */
    public BigInteger acceptComponent(MekUpgradeGrade componentKind, BigInteger feBudget) {
        Objects.requireNonNull(componentKind, "componentKind");
        Objects.requireNonNull(feBudget, "feBudget");
        if (progress.targetTier() == null || progress.targetTier() != componentKind) return BigInteger.ZERO;
        BigInteger before = progress.consumedMaterials();
        progress.addContribution(BigInteger.ONE, feBudget);
        return progress.consumedMaterials().subtract(before);
    }

    public MekUpgradeTarget finishIfComplete() {
        return progress.isComplete() ? progress.complete() : null;
    }
}
