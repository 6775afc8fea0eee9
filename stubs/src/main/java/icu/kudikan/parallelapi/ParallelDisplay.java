// Stand-in for Parallel API (icu.kudikan.parallelapi.ParallelDisplay): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.parallelapi;

import java.math.BigInteger;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/** Parallel counts as short labels. */
public final class ParallelDisplay {
    private ParallelDisplay() {
    }

    public static String compact(BigInteger value) {
        return CompactNumberDisplay.compact(value.max(BigInteger.ZERO));
    }

    public static String compact(AbsoluteInteger value) {
        return compact(value.value());
    }
}
