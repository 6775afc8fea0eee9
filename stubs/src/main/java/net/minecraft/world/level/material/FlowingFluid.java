// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.FlowingFluid): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private FluidState flowing;

    public Fluid getSource() {
        return this;
    }

    public Fluid getFlowing() {
        return this;
    }

    public FluidState getSource(boolean falling) {
        return defaultFluidState();
    }

    public FluidState getFlowing(int level, boolean falling) {
        if (flowing == null) {
            flowing = new FluidState(this, false);
        }
        return flowing;
    }
}
