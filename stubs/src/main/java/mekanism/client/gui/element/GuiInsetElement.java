// Stand-in for Mekanism (mekanism.client.gui.element.GuiInsetElement): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element;

import mekanism.client.gui.IGuiWrapper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** A side tab, 26 wide, hanging off the left or right edge, with an icon of innerSize inset in it. */
public abstract class GuiInsetElement<DATA_SOURCE> extends GuiElement {
    public static final ResourceLocation TAB_LEFT = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/tab_left.png");
    public static final ResourceLocation TAB_RIGHT = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/tab_right.png");

    protected final ResourceLocation overlay;
    protected final DATA_SOURCE dataSource;
    protected final int innerSize;
    protected final boolean left;

    public GuiInsetElement(ResourceLocation overlay, IGuiWrapper gui, DATA_SOURCE dataSource, int x, int y, int height, int innerSize,
            boolean left) {
        super(gui, x, y, 26, height);
        this.overlay = overlay;
        this.dataSource = dataSource;
        this.innerSize = innerSize;
        this.left = left;
    }

    protected ResourceLocation getOverlay() {
        return overlay;
    }

    protected void colorTab(GuiGraphics graphics) {
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        colorTab(graphics);
        graphics.blit(left ? TAB_LEFT : TAB_RIGHT, getX(), getY(), 0, 0, width, height, width, height);
        graphics.setColor(1F, 1F, 1F, 1F);
        int inset = (width - innerSize) / 2;
        graphics.blit(getOverlay(), getX() + (left ? inset + 1 : inset - 1), getY() + (Math.min(height, 26) - innerSize) / 2, 0, 0,
                innerSize, innerSize, innerSize, innerSize);
    }
}
