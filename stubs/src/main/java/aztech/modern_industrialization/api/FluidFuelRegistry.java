// Stand-in for Modern Industrialization (aztech.modern_industrialization.api.FluidFuelRegistry): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.api;

import aztech.modern_industrialization.api.datamaps.FluidFuel;

import net.minecraft.world.level.material.Fluid;

public final class FluidFuelRegistry {
    private FluidFuelRegistry() {
    }

    public static int getEu(Fluid fluid) {
        return FluidFuel.getEu(fluid);
    }
}
