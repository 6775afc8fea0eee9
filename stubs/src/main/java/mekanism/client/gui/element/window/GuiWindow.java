// Stand-in for Mekanism (mekanism.client.gui.element.window.GuiWindow): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.window;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.common.inventory.container.SelectedWindowData;
import mekanism.common.inventory.container.SelectedWindowData.WindowType;

import net.minecraft.client.gui.GuiGraphics;

/** A window drawn over the gui; clicks inside it go to its children and stop there. close() removes it. */
public class GuiWindow extends GuiElement {
    protected final SelectedWindowData windowData;
    protected InteractionStrategy interactionStrategy = InteractionStrategy.CONTAINER;
    private boolean closed;

    public GuiWindow(IGuiWrapper gui, int x, int y, int width, int height, WindowType windowType) {
        super(gui, x, y, width, height);
        this.windowData = new SelectedWindowData(windowType);
    }

    public void close() {
        closed = true;
        gui.removeWindow(this);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button) || isMouseOverBounds(mouseX, mouseY);
    }

    @Override
    public boolean isValidClickButton(int button) {
        return false;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0xFFC6C6C6);
    }

    public enum InteractionStrategy {
        NONE,
        CONTAINER,
        INVENTORY,
        ALL
    }
}
