// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.FlowingFluid): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    public FluidState getSource(boolean falling) {
        return defaultFluidState();
    }
}
