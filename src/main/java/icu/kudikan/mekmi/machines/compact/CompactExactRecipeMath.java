/*
 * Spreads a chance-based recipe result over the lanes of a batch without randomness. The float
 * probability becomes an exact fraction. The whole batch is guaranteed floor(multiplier ×
 * batchCount × probability) applications. Each lane claims up to one multiplier's worth of that
 * total in index order, so earlier lanes fill first. BigInteger arithmetic keeps large multipliers
 * from overflowing.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public final class CompactExactRecipeMath {
    private static final BigInteger TEN = BigInteger.TEN;

    private CompactExactRecipeMath() {
    }

    public static AbsoluteInteger probabilityApplications(float probability, AbsoluteInteger multiplier, int batchCount,
            int laneIndex) {
        Objects.requireNonNull(multiplier, "multiplier");
        // NaN, zero or negative probabilities and a zero multiplier all produce zero applications.
        if (multiplier.isZero() || Float.isNaN(probability) || probability <= 0f) {
            return ParallelNumbers.valueOf(0L);
        }
        if (probability >= 1f) {
            return multiplier.copy();
        }

        int safeBatchCount = Math.max(1, batchCount);
        int safeLaneIndex = laneIndex;
        // A lane index outside the batch falls back to treating the call as a single lane, index
        // 0, of a one-lane batch.
        if (safeLaneIndex < 0 || safeLaneIndex >= safeBatchCount) {
            safeBatchCount = 1;
            safeLaneIndex = 0;
        }
        // `Float.toString` gives the shortest decimal, so 0.1f becomes exactly 1/10 rather than
        // the float's binary value.
        BigDecimal decimalProbability = new BigDecimal(Float.toString(probability));
        BigInteger numerator = decimalProbability.unscaledValue();
        int scale = decimalProbability.scale();
        BigInteger denominator;
        if (scale >= 0) {
            denominator = TEN.pow(scale);
        } else {
            // A negative scale means the unscaled value is missing trailing zeros, so they are
            // folded into the numerator over a denominator of 1.
            numerator = numerator.multiply(TEN.pow(-scale));
            denominator = BigInteger.ONE;
        }

        BigInteger exactMultiplier = ParallelNumbers.toBigInteger(multiplier);
        BigInteger totalApplications = exactMultiplier.multiply(BigInteger.valueOf(safeBatchCount));
        BigInteger guaranteed = totalApplications.multiply(numerator).divide(denominator);
        BigInteger laneStart = exactMultiplier.multiply(BigInteger.valueOf(safeLaneIndex));
        // Example: multiplier 10, batch 3, probability 0.5 gives 15 guaranteed; lane 0 gets
        // min(15, 10) = 10, lane 1 gets 15 − 10 = 5, and lane 2 gets 15 − 20, which is negative,
        // so 0.
        BigInteger laneApplications = guaranteed.subtract(laneStart);
        if (laneApplications.signum() <= 0) {
            return ParallelNumbers.valueOf(0L);
        }
        if (laneApplications.compareTo(exactMultiplier) > 0) {
            laneApplications = exactMultiplier;
        }
        return ParallelNumbers.fromBigInteger(laneApplications);
    }
}
