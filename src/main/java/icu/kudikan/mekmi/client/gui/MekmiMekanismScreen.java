/*
 * Shared base for the mod's Mekanism-style screens over any container menu. It makes the font
 * available publicly, draws the inventory label itself, and offers a helper that draws a second
 * line above that label. It also leaves pinned-window setup empty.
 */
package icu.kudikan.mekmi.client.gui;

import mekanism.client.gui.GuiMekanism;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

abstract class MekmiMekanismScreen<CONTAINER extends AbstractContainerMenu> extends GuiMekanism<CONTAINER> {
    protected MekmiMekanismScreen(CONTAINER container, Inventory inventory, Component component) {
        super(container, inventory, component);
    }

    /**
     * Public wrapper around getFont, so code outside the screen hierarchy can measure or draw text
     * with the screen's font.
     */
    public Font font() {
        return getFont();
    }

    @Override
    protected void renderInventoryText(GuiGraphics guiGraphics) {
        // Draws the translated inventory label at inventoryLabelX, inventoryLabelY with the
        // subheading colour and no shadow.
        Component text = Component.translatable("container.inventory");
        guiGraphics.drawString(getFont(), text, inventoryLabelX, inventoryLabelY, subheadingTextColor(), false);
    }

    /**
     * Draws the inventory label first, then the extra component ten pixels higher at
     * inventoryLabelY - 10, one text line above it, in the same colour and without shadow.
     */
    protected void renderInventoryTextAndOther(GuiGraphics guiGraphics, Component component) {
        renderInventoryText(guiGraphics);
        guiGraphics.drawString(getFont(), component, inventoryLabelX, inventoryLabelY - 10, subheadingTextColor(), false);
    }

    /**
     * Left empty, so setup creates no pinned windows for these screens.
     */
    @Override
    protected void initPinnedWindows() {
    }
}
