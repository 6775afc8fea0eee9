// Stand-in for Parallel API (icu.kudikan.parallelapi.energy.BigNumberValues): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.parallelapi.energy;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Optional;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

/** Arithmetic on BigNumber: every result is a new value, never one of the arguments. */
public final class BigNumberValues {
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);
    private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);

    private BigNumberValues() {
    }

    public static BigNumber zero() {
        return new BigNumber(0L);
    }

    public static BigNumber of(long value) {
        return new BigNumber(value);
    }

    public static BigNumber of(BigInteger value) {
        return new BigNumber(value);
    }

    public static BigNumber of(AbsoluteInteger value) {
        return new BigNumber(value.value());
    }

    public static BigNumber add(BigNumber left, BigNumber right) {
        return new BigNumber(left.value().add(right.value()));
    }

    /** left - right, or zero when right is larger. */
    public static BigNumber subtractFloor(BigNumber left, BigNumber right) {
        return new BigNumber(left.value().subtract(right.value()).max(BigInteger.ZERO));
    }

    public static BigNumber multiply(BigNumber left, BigNumber right) {
        return new BigNumber(left.value().multiply(right.value()));
    }

    public static BigNumber multiplySmall(BigNumber value, long factor) {
        return new BigNumber(value.value().multiply(BigInteger.valueOf(factor)));
    }

    /** value / divisor rounded down; a divisor below one counts as one. */
    public static BigNumber divideFloor(BigNumber value, long divisor) {
        BigInteger[] parts = value.value().divideAndRemainder(BigInteger.valueOf(Math.max(1L, divisor)));
        BigInteger quotient = parts[1].signum() < 0 ? parts[0].subtract(BigInteger.ONE) : parts[0];
        return new BigNumber(quotient);
    }

    public static BigNumber min(BigNumber left, BigNumber right) {
        return (left.compareTo(right) <= 0 ? left : right).deepCopy();
    }

    public static BigNumber max(BigNumber left, BigNumber right) {
        return (left.compareTo(right) >= 0 ? left : right).deepCopy();
    }

    public static BigNumber nonNegative(BigNumber value) {
        return value.signum() < 0 ? zero() : value.deepCopy();
    }

    public static boolean isPositive(BigNumber value) {
        return value.signum() > 0;
    }

    /** stored / capacity between 0 and 1. */
    public static double ratio(BigNumber stored, BigNumber capacity) {
        if (capacity.signum() <= 0 || stored.signum() <= 0) {
            return 0.0D;
        }
        if (stored.compareTo(capacity) >= 0) {
            return 1.0D;
        }
        return new BigDecimal(stored.value()).divide(new BigDecimal(capacity.value()), MathContext.DECIMAL64).doubleValue();
    }

    /** The value as a whole number, when it is one. */
    public static Optional<BigInteger> exactBigInteger(BigNumber value) {
        return Optional.of(value.value());
    }

    public static BigInteger toBigIntegerSaturated(BigNumber value) {
        return value.value().max(BigInteger.ZERO);
    }

    public static long toLongSaturated(BigNumber value) {
        return value.value().max(BigInteger.ZERO).min(LONG_MAX).longValue();
    }

    public static int toIntSaturated(BigNumber value) {
        return value.value().max(BigInteger.ZERO).min(INT_MAX).intValue();
    }
}
