// Stand-in for JEI (mezz.jei.api.gui.widgets.ITextWidget): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;

public interface ITextWidget extends IPlaceable<ITextWidget> {
}
