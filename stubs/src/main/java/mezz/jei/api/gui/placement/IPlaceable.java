// Stand-in for JEI (mezz.jei.api.gui.placement.IPlaceable): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.gui.placement;

public interface IPlaceable<THIS extends IPlaceable<THIS>> {
    THIS setPosition(int x, int y);
}
