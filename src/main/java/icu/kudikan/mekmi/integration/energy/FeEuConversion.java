/*
 * Converts between EU and FE at a fixed positive rate. Negative inputs are rejected, and long
 * overflow throws ArithmeticException instead of wrapping.
 */
package icu.kudikan.mekmi.integration.energy;

public record FeEuConversion(long forgeEnergyPerEu) {
    public FeEuConversion {
        if (forgeEnergyPerEu <= 0) {
            throw new IllegalArgumentException("forgeEnergyPerEu must be positive");
        }
    }

    public long euToFe(long eu) {
        if (eu < 0) {
            throw new IllegalArgumentException("EU cannot be negative");
        }
        return Math.multiplyExact(eu, forgeEnergyPerEu);
    }

    public long feToEuFloor(long fe) {
        if (fe < 0) {
            throw new IllegalArgumentException("FE cannot be negative");
        }
        // Rounds down, so with a rate of 4, 9 FE gives 2 EU.
        return fe / forgeEnergyPerEu;
    }

    public long feToEuCeil(long fe) {
        if (fe < 0) {
            throw new IllegalArgumentException("FE cannot be negative");
        }
        // Adding rate minus one before dividing rounds up: with rate 4, 9 FE gives (9+3)/4 = 3 and
        // 8 FE gives 11/4 = 2.
        return Math.addExact(fe, forgeEnergyPerEu - 1L) / forgeEnergyPerEu;
    }
}
