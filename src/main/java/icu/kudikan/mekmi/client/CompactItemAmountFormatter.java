/*
 * Shortens whole numbers to at most one decimal plus a unit suffix, each unit a thousand times the
 * last, and switches to two-digit engineering notation past the largest unit. Every overload ends
 * in the BigInteger version. Zero, negatives and a null BigInteger give "0", while a null
 * AbsoluteInteger throws.
 */
package icu.kudikan.mekmi.client;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Objects;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public final class CompactItemAmountFormatter {
    private static final String[] UNITS = {"", "k", "m", "b", "t", "qa", "qi", "sx", "sp", "oc", "no", "dc", "udc",
            "ddc", "tdc", "qadc", "qidc", "sxdc", "spdc", "ocdc", "nodc", "vg"};
    private static final BigInteger UNIT_BASE = BigInteger.valueOf(1000L);
    private static final MathContext SCIENTIFIC_CONTEXT = new MathContext(2, RoundingMode.HALF_UP);
    private static final int DECIMALS = 1;

    private CompactItemAmountFormatter() {
    }

    public static String format(AbsoluteInteger amount) {
        Objects.requireNonNull(amount, "amount");
        return format(ParallelNumbers.toBigInteger(amount));
    }

    public static String format(BigInteger amount) {
        if (amount == null || amount.signum() <= 0) {
            return "0";
        }

        int tier = 0;
        BigInteger divisor = BigInteger.ONE;
        // Climbs while the amount reaches the next thousand: 1,234,567 stops at divisor 1,000,000
        // and tier 2, which formats as "1.2m".
        while (tier + 1 < UNITS.length && amount.compareTo(divisor.multiply(UNIT_BASE)) >= 0) {
            divisor = divisor.multiply(UNIT_BASE);
            tier++;
        }

        // Beyond the largest unit: fall back to engineering notation
        if (tier + 1 >= UNITS.length && amount.compareTo(divisor.multiply(UNIT_BASE)) >= 0) {
            // With 22 units the last divisor is 1000^21, so this branch applies from 1000^22
            // upward; for example, 1.234 × 10^67 rounds to two digits and prints as "12E+66".
            return new BigDecimal(amount)
                    .round(SCIENTIFIC_CONTEXT)
                    .stripTrailingZeros()
                    .toEngineeringString();
        }

        // Keeps one decimal rounded half-up and then drops trailing zeros, so 1,000 prints "1k"
        // and 1,050 prints "1.1k".
        BigDecimal scaled = new BigDecimal(amount).divide(new BigDecimal(divisor), DECIMALS, RoundingMode.HALF_UP)
                .stripTrailingZeros();
        // Rounding may push the value up to 1000, so move on to the next unit
        if (scaled.compareTo(BigDecimal.valueOf(1_000L)) >= 0 && tier + 1 < UNITS.length) {
            // For example, 999,950 first gives 1000.0k, which becomes "1m" after recomputing with
            // the next divisor.
            tier++;
            divisor = divisor.multiply(UNIT_BASE);
            scaled = new BigDecimal(amount).divide(new BigDecimal(divisor), DECIMALS, RoundingMode.HALF_UP)
                    .stripTrailingZeros();
        }

        return scaled.toPlainString() + UNITS[tier];
    }

    public static String format(long amount) {
        if (amount <= 0L) {
            return "0";
        }
        return format(BigInteger.valueOf(amount));
    }
}
