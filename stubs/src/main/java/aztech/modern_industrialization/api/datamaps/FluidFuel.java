// Stand-in for Modern Industrialization (aztech.modern_industrialization.api.datamaps.FluidFuel): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.api.datamaps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** Fluid fuel value in EU per mB, keyed by fluid id. */
public record FluidFuel(int euPerMb) {
    private static final Map<ResourceLocation, FluidFuel> FUELS = new HashMap<>();

    public static void register(ResourceLocation fluidId, int euPerMb) {
        FUELS.put(fluidId, new FluidFuel(euPerMb));
    }

    public static int getEu(Fluid fluid) {
        if (fluid == null) {
            return 0;
        }
        FluidFuel fuel = FUELS.get(BuiltInRegistries.FLUID.getKey(fluid));
        return fuel == null ? 0 : fuel.euPerMb;
    }
}
