// Stand-in for JEI (mezz.jei.api.gui.widgets.IRecipeExtrasBuilder): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;

import net.minecraft.network.chat.Component;

public interface IRecipeExtrasBuilder {
    IPlaceable<?> addRecipeArrow();

    ITextWidget addText(Component text, int maxWidth, int maxHeight);
}
