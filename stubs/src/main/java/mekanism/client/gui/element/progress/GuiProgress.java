// Stand-in for Mekanism (mekanism.client.gui.element.progress.GuiProgress): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.progress;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;

import net.minecraft.client.gui.GuiGraphics;

/** Fills along its length (down for vertical types) by the handler's progress (0..1). */
public class GuiProgress extends GuiElement {
    private final IProgressInfoHandler handler;
    private final ProgressType type;

    public GuiProgress(IProgressInfoHandler handler, ProgressType type, IGuiWrapper gui, int x, int y) {
        super(gui, x, y, type.getWidth(), type.getHeight());
        this.handler = handler;
        this.type = type;
        active = false;
    }

    public double getProgress() {
        return handler.isActive() ? Math.clamp(handler.getProgress(), 0D, 1D) : 0D;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Progress is two flat fills in this stub, while Mekanism's bar draws the progress type's
        // texture.
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0xFF555555);
        double progress = getProgress();
        if (type.isVertical()) {
            graphics.fill(getX(), getY(), getRight(), getY() + (int) Math.round(progress * height), 0xFF3CFE9A);
        } else {
            graphics.fill(getX(), getY(), getX() + (int) Math.round(progress * width), getBottom(), 0xFF3CFE9A);
        }
    }
}
