// Stand-in for Mekanism (mekanism.client.gui.element.GuiElementHolder): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element;

import mekanism.client.gui.IGuiWrapper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** A plain framed area. */
public class GuiElementHolder extends GuiElement {
    public static final ResourceLocation HOLDER = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/element_holder.png");

    public GuiElementHolder(IGuiWrapper gui, int x, int y, int width, int height) {
        super(gui, x, y, width, height);
        active = false;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        graphics.blit(HOLDER, getX(), getY(), 0, 0, width, height, width, height);
    }
}
