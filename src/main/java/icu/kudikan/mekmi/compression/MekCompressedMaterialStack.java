/*
 * Models a count of one material held at a compression level from 0 to 200, where each level packs
 * 64 items of the level below. Stacks are immutable: compressOneLevel and decompressOneLevel each
 * return a new stack with the same base-material equivalent, and both refuse to move past the
 * level bounds or to split items unevenly.
 */
package icu.kudikan.mekmi.compression;

import java.math.BigInteger;
import java.util.Objects;

public record MekCompressedMaterialStack(
        String materialId,
        int level,
        BigInteger itemCount) {

    public static final int MIN_LEVEL = 0;
    public static final int MAX_LEVEL = 200;
    public static final BigInteger COMPRESSION_BASE = BigInteger.valueOf(64);

    public MekCompressedMaterialStack {
        Objects.requireNonNull(materialId, "materialId");
        if (materialId.isBlank()) {
            throw new IllegalArgumentException("Material id cannot be blank");
        }
        if (level < MIN_LEVEL || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Compression level must be between 0 and 200");
        }
        Objects.requireNonNull(itemCount, "itemCount");
        if (itemCount.signum() <= 0) {
            throw new IllegalArgumentException("Item count must be positive");
        }
    }

    public static MekCompressedMaterialStack base(String materialId, BigInteger itemCount) {
        return new MekCompressedMaterialStack(materialId, MIN_LEVEL, itemCount);
    }

    /**
     * Converts to base units as 64^level times the count. For example, 3 items at level 2 give
     * 64^2 * 3 = 12288. BigInteger keeps a level of 200 from overflowing.
     */
    public BigInteger baseMaterialEquivalent() {
        return COMPRESSION_BASE.pow(level).multiply(itemCount);
    }

    public MekCompressedMaterialStack compressOneLevel() {
        if (level >= MAX_LEVEL) {
            throw new IllegalStateException("Compression level is already at the configured maximum");
        }
        // A count of 128 at level 1 divides into quotient 2 and remainder 0, giving 2 items at
        // level 2. A count of 100 leaves remainder 36, so it is refused instead of losing the
        // leftover items.
        BigInteger[] division = itemCount.divideAndRemainder(COMPRESSION_BASE);
        if (division[1].signum() != 0) {
            throw new IllegalStateException("At least 64 equal compressed items are required");
        }
        return new MekCompressedMaterialStack(materialId, level + 1, division[0]);
    }

    public MekCompressedMaterialStack decompressOneLevel() {
        if (level <= MIN_LEVEL) {
            throw new IllegalStateException("Base material cannot be decompressed further");
        }
        // Multiplying by 64 keeps the base equivalent unchanged: 1 item at level 3 becomes 64
        // items at level 2.
        return new MekCompressedMaterialStack(materialId, level - 1, itemCount.multiply(COMPRESSION_BASE));
    }
}
