// Stand-in for JEI (mezz.jei.api.registration.IRecipeRegistration): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IIngredientManager;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);

    IIngredientManager getIngredientManager();
}
