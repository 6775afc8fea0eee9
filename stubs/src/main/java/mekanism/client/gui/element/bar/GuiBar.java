// Stand-in for Mekanism (mekanism.client.gui.element.bar.GuiBar): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.bar;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A bar filled to the handler's level (0..1); its tooltip is the handler's. */
public class GuiBar<INFO extends GuiBar.IBarInfoHandler> extends GuiElement {
    private final INFO handler;
    private final boolean horizontal;
    private final int fillColor;

    public GuiBar(IGuiWrapper gui, INFO handler, int x, int y, int width, int height, boolean horizontal, int fillColor) {
        super(gui, x, y, width, height);
        this.handler = handler;
        this.horizontal = horizontal;
        this.fillColor = fillColor;
        active = false;
    }

    public double getLevel() {
        return Math.clamp(handler.getLevel(), 0D, 1D);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Bars are flat colour fills in this stub, unlike Mekanism, which draws textured bars.
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0xFF2B2B2B);
        if (horizontal) {
            int filled = (int) Math.round(getLevel() * (width - 2));
            graphics.fill(getX() + 1, getY() + 1, getX() + 1 + filled, getBottom() - 1, fillColor);
        } else {
            int filled = (int) Math.round(getLevel() * (height - 2));
            graphics.fill(getX() + 1, getBottom() - 1 - filled, getRight() - 1, getBottom() - 1, fillColor);
        }
    }

    @Override
    public void updateTooltip(int mouseX, int mouseY) {
        Component tooltip = handler.getTooltip();
        setTooltip(tooltip == null ? null : net.minecraft.client.gui.components.Tooltip.create(tooltip));
    }

    public interface IBarInfoHandler {
        double getLevel();

        default Component getTooltip() {
            return null;
        }
    }
}
