// Stand-in for Parallel API (icu.kudikan.parallelapi.CompactNumberDisplay): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.parallelapi;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/** Short labels for large numbers: 999, 1.23K, 4.5M ... past the last suffix, 1.2E30. */
public final class CompactNumberDisplay {
    private static final String[] SUFFIXES = {"", "K", "M", "G", "T", "P", "E", "Z", "Y"};
    private static final BigInteger THOUSAND = BigInteger.valueOf(1000L);

    private CompactNumberDisplay() {
    }

    public static String compact(BigInteger value) {
        if (value.signum() < 0) {
            return "-" + compact(value.negate());
        }
        int tier = 0;
        BigInteger divisor = BigInteger.ONE;
        while (value.compareTo(divisor.multiply(THOUSAND)) >= 0) {
            divisor = divisor.multiply(THOUSAND);
            tier++;
        }
        if (tier >= SUFFIXES.length) {
            return new BigDecimal(value).round(new java.math.MathContext(3, RoundingMode.DOWN)).stripTrailingZeros().toString();
        }
        BigDecimal scaled = new BigDecimal(value).divide(new BigDecimal(divisor), 2, RoundingMode.DOWN).stripTrailingZeros();
        return scaled.toPlainString() + SUFFIXES[tier];
    }
}
