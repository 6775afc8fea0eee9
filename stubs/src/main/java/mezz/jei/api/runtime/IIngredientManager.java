// Stand-in for JEI (mezz.jei.api.runtime.IIngredientManager): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.runtime;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientManager {
    <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients);
}
