// Stand-in for JEI (mezz.jei.api.ingredients.IIngredientType): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
