// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.RecipeInput): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
