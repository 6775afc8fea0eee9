// Stand-in for Mekanism (mekanism.client.gui.element.gauge.GuiGauge): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.gauge;

import java.util.List;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A gauge two pixels larger than its overlay, filled from the bottom to getScaledLevel pixels. */
public abstract class GuiGauge extends GuiElement {
    private final GaugeType gaugeType;

    protected GuiGauge(GaugeType type, IGuiWrapper gui, int x, int y) {
        super(gui, x, y, type.getGaugeOverlay().getWidth() + 2, type.getGaugeOverlay().getHeight() + 2);
        this.gaugeType = type;
        active = false;
    }

    public GaugeOverlay getGaugeOverlay() {
        return gaugeType.getGaugeOverlay();
    }

    public abstract int getScaledLevel();

    public abstract List<Component> getTooltipText();

    protected int getFillColor() {
        return 0xFF2C6DD6;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Flat fills stand in for art in this stub, while Mekanism's gauge draws its texture and
        // the contents' sprite.
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0xFF2B2B2B);
        int level = Math.min(getScaledLevel(), getGaugeOverlay().getHeight());
        if (level > 0) {
            graphics.fill(getX() + 1, getBottom() - 1 - level, getRight() - 1, getBottom() - 1, getFillColor());
        }
    }

    @Override
    public void renderToolTip(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.renderComponentTooltip(font(), getTooltipText(), mouseX, mouseY);
    }
}
