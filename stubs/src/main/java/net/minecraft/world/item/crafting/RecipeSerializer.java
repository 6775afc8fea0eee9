// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.RecipeSerializer): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

public interface RecipeSerializer<T extends Recipe<?>> {
    /** The recipe as a data pack writes it, "type" included. */
    default JsonObject toJson(T recipe) {
        throw new UnsupportedOperationException("No JSON form for " + recipe);
    }
}
