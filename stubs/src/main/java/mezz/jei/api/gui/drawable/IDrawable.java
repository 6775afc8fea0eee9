// Stand-in for JEI (mezz.jei.api.gui.drawable.IDrawable): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphics graphics, int xOffset, int yOffset);
}
