// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.RecipeHolder): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
    @Override
    public boolean equals(Object o) {
        return o instanceof RecipeHolder<?> h && h.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
