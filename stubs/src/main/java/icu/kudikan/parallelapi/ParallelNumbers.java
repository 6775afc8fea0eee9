// Stand-in for Parallel API (icu.kudikan.parallelapi.ParallelNumbers): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.parallelapi;

import java.math.BigInteger;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/** Exact parallel counts and amounts; negative inputs count as zero. */
public final class ParallelNumbers {
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);
    private static final BigInteger INT_MAX = BigInteger.valueOf(Integer.MAX_VALUE);

    private ParallelNumbers() {
    }

    public static AbsoluteInteger valueOf(long value) {
        return new AbsoluteInteger(BigInteger.valueOf(value));
    }

    public static AbsoluteInteger one() {
        return valueOf(1L);
    }

    public static AbsoluteInteger fromBigInteger(BigInteger value) {
        return new AbsoluteInteger(value);
    }

    public static BigInteger toBigInteger(AbsoluteInteger value) {
        return value.value();
    }

    public static AbsoluteInteger multiply(AbsoluteInteger left, AbsoluteInteger right) {
        return new AbsoluteInteger(left.value().multiply(right.value()));
    }

    public static AbsoluteInteger multiply(AbsoluteInteger left, long right) {
        return multiply(left, valueOf(right));
    }

    public static long toLongSaturated(AbsoluteInteger value) {
        return value.value().min(LONG_MAX).longValue();
    }

    public static int toIntSaturated(AbsoluteInteger value) {
        return value.value().min(INT_MAX).intValue();
    }

    /** @throws ArithmeticException when the value does not fit a long */
    public static long toLongExact(AbsoluteInteger value) {
        return value.value().longValueExact();
    }
}
