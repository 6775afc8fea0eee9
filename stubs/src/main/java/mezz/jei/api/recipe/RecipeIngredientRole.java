// Stand-in for JEI (mezz.jei.api.recipe.RecipeIngredientRole): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST
}
