// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.Fluid): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.fluids.FluidType;

public class Fluid {
    private FluidState defaultState;

    public FluidState defaultFluidState() {
        if (defaultState == null) {
            defaultState = new FluidState(this, true);
        }
        return defaultState;
    }

    /**
     * Reads the flag the state was built with; in Minecraft this method is abstract and each fluid
     * decides.
     */
    public boolean isSource(FluidState state) {
        return state.isSourceState();
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }

    public FluidType getFluidType() {
        return FluidType.DEFAULT;
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
