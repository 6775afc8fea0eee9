// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.machines.gui.MachineScreen): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.machines.gui;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The stock machine screen: slot backgrounds, component renderers and labels. */
public class MachineScreen extends AbstractContainerScreen<MachineMenuClient> {
    private final List<ClientComponentRenderer> renderers = new ArrayList<>();

    public MachineScreen(MachineMenuClient menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = menu.guiParams.backgroundWidth;
        this.imageHeight = menu.guiParams.backgroundHeight;
        this.inventoryLabelY = this.imageHeight - 94;
        for (GuiComponentClient<?, ?> component : menu.components) {
            renderers.add(component.createRenderer(this));
        }
    }

    public MachineGuiParameters getGuiParams() {
        return menu.guiParams;
    }

    /**
     * This stub draws no window background and never calls the renderers' renderTooltip, unlike
     * Modern Industrialization's screen, which draws its background texture and shows component
     * tooltips on hover.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        renderConfigurableSlotBackgrounds(guiGraphics);
        for (ClientComponentRenderer renderer : renderers) {
            renderer.renderBackground(guiGraphics, leftPos, topPos);
        }
    }

    private void renderConfigurableSlotBackgrounds(GuiGraphics guiGraphics) {
        for (Slot slot : menu.slots) {
            if (slot instanceof ConfigurableItemStack.ConfigurableItemSlot || slot instanceof ConfigurableFluidStack.ConfigurableFluidSlot) {
                int x = leftPos + slot.x - 1;
                int y = topPos + slot.y - 1;
                // Flat gray squares stand in for slot backgrounds here, unlike Modern
                // Industrialization, which draws its slots from its GUI texture.
                guiGraphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        super.renderLabels(guiGraphics, mouseX, mouseY);
    }
}
