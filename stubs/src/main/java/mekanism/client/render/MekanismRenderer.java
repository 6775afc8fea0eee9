// Stand-in for Mekanism (mekanism.client.render.MekanismRenderer): only what mekmi calls; written from mekmi's callers.
package mekanism.client.render;

import mekanism.client.render.lib.ColorAtlas.ColorRegistryObject;

import net.minecraft.client.gui.GuiGraphics;

public final class MekanismRenderer {
    private MekanismRenderer() {
    }

    public static void color(GuiGraphics graphics, ColorRegistryObject color) {
        graphics.setColor(color.r(), color.g(), color.b(), color.a());
    }
}
