// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.FluidState): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;
    private final boolean source;

    public FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public Fluid getType() {
        return fluid;
    }

    boolean isSourceState() {
        return source;
    }

    public boolean isSource() {
        return fluid.isSource(this);
    }
}
