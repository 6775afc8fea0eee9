// Stand-in for Mekanism (mekanism.client.gui.element.scroll.GuiInstallableScrollList): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.scroll;

import java.util.List;

import mekanism.client.gui.GuiUtils;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A scrolling list of installed entries; rows are a third of the selection texture's height. Clicking a row
 * selects its entry.
 */
public abstract class GuiInstallableScrollList<TYPE> extends GuiElement {
    protected final ResourceLocation background;
    protected final int backgroundSideSize;
    protected final ResourceLocation selectionTexture;
    protected final int elementHeight;
    @Nullable
    protected TYPE selectedType;
    /**
     * Nothing in this stub ever raises scroll, so rows past the visible count never show;
     * Mekanism's list scrolls by its bar and the mouse wheel.
     */
    private int scroll;

    protected GuiInstallableScrollList(IGuiWrapper gui, int x, int y, int height, ResourceLocation background, int backgroundSideSize,
            ResourceLocation selectionTexture, int selectionWidth, int selectionHeight) {
        super(gui, x, y, selectionWidth + 8, height);
        this.background = background;
        this.backgroundSideSize = backgroundSideSize;
        this.selectionTexture = selectionTexture;
        this.elementHeight = Math.max(1, selectionHeight / 3);
    }

    protected abstract List<TYPE> getCurrentInstalled();

    protected abstract void drawName(GuiGraphics graphics, TYPE type, int y);

    protected abstract ItemStack getRenderStack(TYPE type);

    protected abstract void setSelected(@Nullable TYPE type);

    @Nullable
    public TYPE getSelection() {
        return selectedType;
    }

    public boolean hasSelection() {
        return getSelection() != null;
    }

    public int getFocusedElements() {
        return Math.max(1, (height - 2) / elementHeight);
    }

    private int maxScroll(int size) {
        return Math.max(0, size - getFocusedElements());
    }

    @Override
    public boolean isValidClickButton(int button) {
        return button == 0;
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        List<TYPE> installed = getCurrentInstalled();
        int index = scroll + (int) (mouseY - getY() - 1) / elementHeight;
        if (mouseX < getX() + width - 6 && index >= 0 && index < installed.size()) {
            TYPE type = installed.get(index);
            setSelected(type);
        }
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        graphics.blit(background, getX(), getY(), 0, 0, width, height, backgroundSideSize, backgroundSideSize);
        List<TYPE> installed = getCurrentInstalled();
        scroll = Math.min(scroll, maxScroll(installed.size()));
        TYPE selection = getSelection();
        for (int i = 0; i < getFocusedElements() && scroll + i < installed.size(); i++) {
            TYPE type = installed.get(scroll + i);
            int rowY = getY() + 1 + i * elementHeight;
            int v = type.equals(selection) ? 2 * elementHeight : 0;
            graphics.blit(selectionTexture, getX() + 1, rowY, 0, v, width - 8, elementHeight, width - 8, 3 * elementHeight);
        }
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderForeground(graphics, mouseX, mouseY);
        List<TYPE> installed = getCurrentInstalled();
        for (int i = 0; i < getFocusedElements() && scroll + i < installed.size(); i++) {
            TYPE type = installed.get(scroll + i);
            int rowY = relativeY + 1 + i * elementHeight;
            GuiUtils.renderItem(graphics, getRenderStack(type), relativeX + 2, rowY, 0.75F, font(), null, false);
            drawName(graphics, type, rowY + 2);
        }
    }

    /**
     * This stub ignores scale, while Mekanism draws the name at that scale.
     */
    protected void drawNameText(GuiGraphics graphics, int y, Component name, int color, float scale) {
        graphics.drawString(font(), name, relativeX + 13, y, color, false);
    }
}
