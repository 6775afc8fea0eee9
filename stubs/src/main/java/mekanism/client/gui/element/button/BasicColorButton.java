// Stand-in for Mekanism (mekanism.client.gui.element.button.BasicColorButton): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.button;

import java.util.function.Supplier;

import mekanism.api.text.EnumColor;
import mekanism.client.gui.IGuiWrapper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A square button filled with the supplied colour (none when it supplies null). */
public class BasicColorButton extends MekanismButton {
    private final Supplier<EnumColor> colorSupplier;

    public BasicColorButton(IGuiWrapper gui, int x, int y, int size, Supplier<EnumColor> colorSupplier, IClickable onLeftClick,
            IClickable onRightClick) {
        super(gui, x, y, size, size, Component.empty(), onLeftClick, onRightClick);
        this.colorSupplier = colorSupplier;
    }

    public EnumColor getColor() {
        return colorSupplier.get();
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.drawBackground(graphics, mouseX, mouseY, partialTicks);
        EnumColor color = getColor();
        if (color != null) {
            graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF000000 | color.getRgb());
        }
    }
}
