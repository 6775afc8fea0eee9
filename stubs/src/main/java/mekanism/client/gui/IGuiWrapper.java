// Stand-in for Mekanism (mekanism.client.gui.IGuiWrapper): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui;

import mekanism.client.gui.element.window.GuiWindow;
import mekanism.client.render.IFancyFontRenderer;

import org.jetbrains.annotations.Nullable;

public interface IGuiWrapper extends IFancyFontRenderer {
    int getGuiLeft();

    int getGuiTop();

    void removeWindow(GuiWindow window);

    /** The topmost open window under the point, or null. */
    @Nullable
    GuiWindow getWindowHovering(double mouseX, double mouseY);
}
