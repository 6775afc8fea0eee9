// Stand-in for Minecraft 1.21.1 (net.minecraft.tags.FluidTags): only what mekmi calls; written from mekmi's callers.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {

    private FluidTags() {
    }

    public static TagKey<Fluid> create(ResourceLocation id) {
        return TagKey.create(Registries.FLUID, id);
    }
}
