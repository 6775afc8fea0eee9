// Stand-in for Compression Upgrade Kit (icu.kudikan.compressionupgradekit.api.CompressionRatio): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.compressionupgradekit.api;

/** The ratios a kit upgrades at; the item id ends with "_x" + value. */
public enum CompressionRatio {
    X2(2L),
    X8(8L),
    X16(16L),
    X32(32L),
    X128(128L),
    X512(512L),
    X2048(2048L),
    X8192(8192L),
    X32768(32768L),
    X131072(131072L),
    X532480(532480L),
    X1064960(1064960L),
    X2129920(2129920L),
    X4259840(4259840L),
    X8519680(8519680L),
    X17039360(17039360L),
    X34078720(34078720L),
    X68157440(68157440L);

    private final long value;

    CompressionRatio(long value) {
        this.value = value;
    }

    public String suffix() {
        return "x" + value;
    }

    public static CompressionRatio fromValue(long value) {
        for (CompressionRatio ratio : values()) {
            if (ratio.value == value) {
                return ratio;
            }
        }
        throw new IllegalArgumentException("Unsupported compression ratio: " + value);
    }
}
