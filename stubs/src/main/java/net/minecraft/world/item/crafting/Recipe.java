// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.Recipe): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.item.crafting;

public interface Recipe<T extends RecipeInput> {
    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
