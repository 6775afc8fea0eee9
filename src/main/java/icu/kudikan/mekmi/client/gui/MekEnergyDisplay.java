/*
 * Turns energy amounts, rates and parallel counts into screen text. BigInteger and long values are
 * clamped to zero or above, then compacted by CompactNumberDisplay. BigNumber values go to
 * BigNumberDisplay, and parallel counts go to ParallelDisplay. unitSuffix adds a unit with one
 * leading space, and the Component methods wrap the resulting strings as literal text. The
 * BigInteger ratio returns a fill fraction kept within 0 to 1.
 */
package icu.kudikan.mekmi.client.gui;

import icu.kudikan.parallelapi.CompactNumberDisplay;
import icu.kudikan.parallelapi.ParallelDisplay;
import icu.kudikan.parallelapi.energy.BigNumberDisplay;
import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

import net.minecraft.network.chat.Component;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

/** Energy labeling for Mekanism screens, using compact number formatting. */
public final class MekEnergyDisplay {
    /**
     * 34 significant digits with half-up rounding keeps the quotient far more precise than a
     * double before doubleValue converts it.
     */
    private static final MathContext RATIO_CONTEXT = new MathContext(34, RoundingMode.HALF_UP);
    private static final String ENERGY_UNIT = " FE";

    private MekEnergyDisplay() {
    }

    public static Component amount(BigInteger value) {
        return Component.literal(format(value));
    }

    public static Component amount(BigNumber value) {
        return Component.literal(format(value));
    }

    public static Component amount(long value) {
        return amount(BigInteger.valueOf(value));
    }

    public static Component fraction(BigInteger stored, BigInteger capacity) {
        BigInteger safeStored = nonNegative(stored);
        BigInteger safeCapacity = nonNegative(capacity);
        // A capacity of zero, including a null or negative one mapped to zero by nonNegative,
        // shows only the stored amount instead of a fraction over zero.
        if (safeCapacity.signum() == 0) {
            return amount(safeStored);
        }
        return Component.literal(format(safeStored) + " / " + format(safeCapacity));
    }

    public static Component fraction(BigNumber stored, BigNumber capacity) {
        BigNumber safeStored = BigNumberValues.nonNegative(stored);
        BigNumber safeCapacity = BigNumberValues.nonNegative(capacity);
        if (safeCapacity.signum() == 0) {
            return amount(safeStored);
        }
        return Component.literal(format(safeStored) + " / " + format(safeCapacity));
    }

    public static Component remaining(BigInteger stored, BigInteger capacity) {
        BigInteger safeStored = nonNegative(stored);
        BigInteger safeCapacity = nonNegative(capacity);
        // Overfull storage gives zero rather than a negative amount: stored 150 with capacity 100
        // gives max(-50, 0) = 0.
        return amount(safeCapacity.subtract(safeStored).max(BigInteger.ZERO));
    }

    public static Component remaining(BigNumber stored, BigNumber capacity) {
        return amount(BigNumberValues.subtractFloor(capacity, stored));
    }

    public static double ratio(BigInteger stored, BigInteger capacity) {
        BigInteger safeStored = nonNegative(stored);
        BigInteger safeCapacity = nonNegative(capacity);
        // Empty storage or zero capacity returns 0 before any division, so division by zero cannot
        // happen.
        if (safeCapacity.signum() == 0 || safeStored.signum() == 0) {
            return 0.0D;
        }
        // Stored at or above capacity returns exactly 1, so the result never exceeds 1.
        if (safeStored.compareTo(safeCapacity) >= 0) {
            return 1.0D;
        }
        // Example: stored 1 and capacity 3 divide to 0.333… to 34 digits, which becomes roughly
        // 0.3333 as a double.
        return new BigDecimal(safeStored)
                .divide(new BigDecimal(safeCapacity), RATIO_CONTEXT)
                .doubleValue();
    }

    public static double ratio(BigNumber stored, BigNumber capacity) {
        return BigNumberValues.ratio(stored, capacity);
    }

    public static double ratio(BigInteger stored, long capacity) {
        // A negative long capacity is raised to zero, so the BigInteger overload returns 0.
        return ratio(stored, BigInteger.valueOf(Math.max(0L, capacity)));
    }

    public static String format(BigInteger value) {
        return format(value, "FE");
    }

    public static String format(BigNumber value) {
        return format(value, "FE");
    }

    public static String format(long value) {
        return format(BigInteger.valueOf(value));
    }

    public static String format(BigInteger value, String unit) {
        // Negatives are clamped before compacting, and a unit of "FE" becomes " FE" through
        // unitSuffix.
        return CompactNumberDisplay.compact(nonNegative(value)) + unitSuffix(unit);
    }

    public static String format(BigNumber value, String unit) {
        return BigNumberDisplay.compact(value) + unitSuffix(unit);
    }

    public static String rate(BigInteger value, String unit) {
        // A rate is the formatted amount with "/t" appended after the unit.
        return format(value, unit) + "/t";
    }

    public static String rate(BigNumber value, String unit) {
        return format(value, unit) + "/t";
    }

    public static String rate(long value, String unit) {
        return rate(BigInteger.valueOf(value), unit);
    }

    public static String formatProduct(long left, long right) {
        // Negative operands are rejected rather than clamped, unlike the other format methods. The
        // product is taken in BigInteger so that two large longs cannot overflow.
        if (left < 0 || right < 0) {
            throw new IllegalArgumentException("Energy operands cannot be negative");
        }
        return format(BigInteger.valueOf(left).multiply(BigInteger.valueOf(right)));
    }

    public static String number(BigInteger value) {
        return CompactNumberDisplay.compact(nonNegative(value));
    }

    public static String number(BigNumber value) {
        return BigNumberDisplay.compact(value);
    }

    public static String number(long value) {
        return number(BigInteger.valueOf(value));
    }

    /** Compact label for a parallel count; negative values are shown as zero. */
    public static String parallel(long value) {
        return parallel(BigInteger.valueOf(Math.max(0L, value)));
    }

    /** Label for `baseLanes` lanes expanded by `compression`. */
    public static String parallel(long baseLanes, long compression) {
        // Rejects negatives like formatProduct and multiplies in BigInteger. For example, 4 lanes
        // with compression 8 give a label for 32.
        if (baseLanes < 0 || compression < 0) {
            throw new IllegalArgumentException("Parallel operands cannot be negative");
        }
        return parallel(BigInteger.valueOf(baseLanes).multiply(BigInteger.valueOf(compression)));
    }

    /**
     * Both big overloads pass straight to ParallelDisplay with no clamping in this class.
     */
    public static String parallel(BigInteger value) {
        return ParallelDisplay.compact(value);
    }

    public static String parallel(AbsoluteInteger value) {
        return ParallelDisplay.compact(value);
    }

    private static BigInteger nonNegative(BigInteger value) {
        // A null value counts as zero, so an unset value yields a zero label instead of an
        // exception.
        return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
    }

    private static String unitSuffix(String unit) {
        // A null or blank unit adds nothing, so format(value, null) returns only the compact
        // number.
        if (unit == null || unit.isBlank()) {
            return "";
        }
        // A unit that already starts with a space is kept as it is, so " FE" and "FE" both give
        // exactly one leading space.
        return unit.startsWith(" ") ? unit : " " + unit;
    }
}
