// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.Renderable): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
