// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.multiblocks.HatchTypes): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.multiblocks;

import aztech.modern_industrialization.MI;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class HatchTypes {
    public static final Map<ResourceLocation, HatchType> TYPES = new LinkedHashMap<>();

    public static final HatchType ITEM_INPUT = register(MI.id("item_input"), MI.id("item_input_hatch"));
    public static final HatchType ITEM_OUTPUT = register(MI.id("item_output"), MI.id("item_output_hatch"));
    public static final HatchType FLUID_INPUT = register(MI.id("fluid_input"), MI.id("fluid_input_hatch"));
    public static final HatchType FLUID_OUTPUT = register(MI.id("fluid_output"), MI.id("fluid_output_hatch"));
    public static final HatchType ENERGY_INPUT = register(MI.id("energy_input"), MI.id("energy_input_hatch"));

    private HatchTypes() {
    }

    public static HatchType register(ResourceLocation id, ResourceLocation hatchBlockId) {
        if (TYPES.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate hatch type " + id);
        }
        HatchType type = new HatchType(id, hatchBlockId);
        TYPES.put(id, type);
        return type;
    }
}
