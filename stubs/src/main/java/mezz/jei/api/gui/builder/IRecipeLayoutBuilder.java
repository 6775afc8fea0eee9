// Stand-in for JEI (mezz.jei.api.gui.builder.IRecipeLayoutBuilder): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
