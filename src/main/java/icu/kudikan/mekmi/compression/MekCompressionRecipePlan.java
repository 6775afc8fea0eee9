/*
 * Describes one recipe that moves a material exactly one compression level up or down, with input
 * and output counts and a powered flag. The constructor requires both levels to lie within
 * MekCompressedMaterialStack's 0 to 200 range and both counts to be positive. The compress and
 * decompress factories fill in the 64-to-1 and 1-to-64 counts that match that stack's base of 64.
 */
package icu.kudikan.mekmi.compression;

import java.math.BigInteger;
import java.util.Objects;

public record MekCompressionRecipePlan(
        String id, String materialId, int inputLevel, int outputLevel,
        BigInteger inputCount, BigInteger outputCount, boolean powered) {

    public MekCompressionRecipePlan {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(materialId, "materialId");
            Objects.requireNonNull(inputCount, "inputCount");
            Objects.requireNonNull(outputCount, "outputCount");
            if (id.isBlank() || materialId.isBlank()) {
                    throw new IllegalArgumentException("Recipe ids cannot be blank");
            }
            if (inputLevel < MekCompressedMaterialStack.MIN_LEVEL
                            || inputLevel > MekCompressedMaterialStack.MAX_LEVEL
                            || outputLevel < MekCompressedMaterialStack.MIN_LEVEL
                            || outputLevel > MekCompressedMaterialStack.MAX_LEVEL) {
                    throw new IllegalArgumentException("Recipe levels are outside the supported range");
            }
            if (inputCount.signum() <= 0 || outputCount.signum() <= 0) {
                    throw new IllegalArgumentException("Recipe quantities must be positive");
            }
            // A recipe from level 2 to 2, or from 2 to 4, is refused. The constructor does not tie
            // the counts to the levels, so the 64 ratio comes only from the factories.
            if (Math.abs(inputLevel - outputLevel) != 1) {
                    throw new IllegalArgumentException("A recipe must change exactly one compression level");
            }
    }

    /**
     * Produces an id such as compress_iron_3 for a recipe from level 3 to 4. An input level of 200
     * gives an output of 201, which the constructor rejects.
     */
    public static MekCompressionRecipePlan compress(String materialId, int inputLevel, boolean powered) {
            return new MekCompressionRecipePlan(
                            "compress_" + materialId + "_" + inputLevel, materialId, inputLevel,
                            inputLevel + 1, MekCompressedMaterialStack.COMPRESSION_BASE, BigInteger.ONE, powered);
    }

    /**
     * An input level of 0 gives an output level of -1, which the constructor rejects, so level-0
     * material has no decompress recipe.
     */
    public static MekCompressionRecipePlan decompress(String materialId, int inputLevel, boolean powered) {
            return new MekCompressionRecipePlan(
                            "decompress_" + materialId + "_" + inputLevel, materialId, inputLevel,
                            inputLevel - 1, BigInteger.ONE, MekCompressedMaterialStack.COMPRESSION_BASE, powered);
    }
}
