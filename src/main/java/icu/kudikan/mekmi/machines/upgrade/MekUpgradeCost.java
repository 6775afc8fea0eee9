/*
 * Immutable cost of an upgrade in materials, FE and progress points, each a non-negative
 * BigInteger checked on construction, so a negative part throws IllegalArgumentException.
 */
package icu.kudikan.mekmi.machines.upgrade;

import java.math.BigInteger;
import java.util.Objects;

public record MekUpgradeCost(BigInteger materialCount, BigInteger feCost, BigInteger progressRequired) {
    public MekUpgradeCost {
        Objects.requireNonNull(materialCount, "materialCount");
        Objects.requireNonNull(feCost, "feCost");
        Objects.requireNonNull(progressRequired, "progressRequired");
        if (materialCount.signum() < 0 || feCost.signum() < 0 || progressRequired.signum() < 0) {
            throw new IllegalArgumentException("Upgrade costs cannot be negative");
        }
    }

    /**
     * Multiplies all three parts by a positive ratio; base (10, 500, 100) scaled by 4 becomes (40,
     * 2000, 400), and 0 or a negative ratio throws.
     */
    public MekUpgradeCost scaledBy(long ratio) {
        if (ratio <= 0L) throw new IllegalArgumentException("Upgrade ratio must be positive");
        BigInteger multiplier = BigInteger.valueOf(ratio);
        return new MekUpgradeCost(
                materialCount.multiply(multiplier),
                feCost.multiply(multiplier),
                progressRequired.multiply(multiplier));
    }
}
