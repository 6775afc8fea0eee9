/*
 * Indexes compressible materials by id in the order they are iterated and exposes the result as a
 * read-only map.
 */
package icu.kudikan.mekmi.compression;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class MekCompressionMaterialPlan {

    private final Map<String, MekCompressibleMaterial> materials;

    public MekCompressionMaterialPlan(Iterable<MekCompressibleMaterial> materials) {
        Map<String, MekCompressibleMaterial> result = new LinkedHashMap<>();
        for (MekCompressibleMaterial material : materials) {
            Objects.requireNonNull(material, "material");
            // put returns the previous mapping, so a non-null result means two materials share an
            // id. The whole plan is then rejected instead of letting the later entry overwrite the
            // earlier one.
            if (result.put(material.materialId(), material) != null) {
                throw new IllegalArgumentException("Duplicate compression material: " + material.materialId());
            }
        }
        this.materials = Collections.unmodifiableMap(result);
    }

    public Map<String, MekCompressibleMaterial> materials() {
        return materials;
    }

    /**
     * Returns null for an id that is not in the plan.
     */
    public MekCompressibleMaterial get(String materialId) {
        return materials.get(materialId);
    }
}
