// Stand-in for JEI (mezz.jei.api.gui.drawable.IDrawable): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
