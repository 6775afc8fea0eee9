// Stand-in for Modern Industrialization (aztech.modern_industrialization.datagen.model.MachineModelsToGenerate): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.datagen.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Machine models to write during data generation, by machine id. */
public final class MachineModelsToGenerate {
    public static final Map<String, MachineModelProperties> PROPS = new LinkedHashMap<>();

    private MachineModelsToGenerate() {
    }

    public static void register(String id, MachineModelProperties properties) {
        PROPS.put(id, properties);
    }
}
