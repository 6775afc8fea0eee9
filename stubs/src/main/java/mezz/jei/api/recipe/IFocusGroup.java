// Stand-in for JEI (mezz.jei.api.recipe.IFocusGroup): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
