// Stand-in for Mekanism (mekanism.client.gui.element.button.MekanismImageButton): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.button;

import mekanism.client.gui.IGuiWrapper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class MekanismImageButton extends MekanismButton {
    private final ResourceLocation resource;

    public MekanismImageButton(IGuiWrapper gui, int x, int y, int size, ResourceLocation resource, IClickable onPress) {
        this(gui, x, y, size, resource, onPress, null);
    }

    public MekanismImageButton(IGuiWrapper gui, int x, int y, int size, ResourceLocation resource, IClickable onPress, IClickable onRightClick) {
        super(gui, x, y, size, size, Component.empty(), onPress, onRightClick);
        this.resource = resource;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.drawBackground(graphics, mouseX, mouseY, partialTicks);
        graphics.blit(resource, getX() + 1, getY() + 1, 0, 0, width - 2, height - 2, width - 2, height - 2);
    }
}
