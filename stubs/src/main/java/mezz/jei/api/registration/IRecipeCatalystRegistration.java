// Stand-in for JEI (mezz.jei.api.registration.IRecipeCatalystRegistration): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... recipeTypes);
}
