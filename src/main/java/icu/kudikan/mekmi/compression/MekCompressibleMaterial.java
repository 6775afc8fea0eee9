/*
 * Holds a compressible material's id, source tag and display name, and refuses construction when
 * any of the three is null or blank.
 */
package icu.kudikan.mekmi.compression;

import java.util.Objects;

public record MekCompressibleMaterial(String materialId, String sourceTag, String displayName) {

    public MekCompressibleMaterial {
        Objects.requireNonNull(materialId, "materialId");
        Objects.requireNonNull(sourceTag, "sourceTag");
        Objects.requireNonNull(displayName, "displayName");
        if (materialId.isBlank() || sourceTag.isBlank() || displayName.isBlank()) {
            throw new IllegalArgumentException("Material metadata cannot be blank");
        }
    }
}
