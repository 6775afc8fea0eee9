// Stand-in for JEI (mezz.jei.api.recipe.RecipeType): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

/** Identifies a recipe category; equal when uid and recipe class are equal. */
public record RecipeType<T>(ResourceLocation uid, Class<? extends T> recipeClass) {
    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(namespace, path), recipeClass);
    }
}
