/*
 * Shows a Mekanism-styled screen with the coil slots in a four-column grid that starts at (45, 31)
 * with a 22-pixel stride. Each cell's stack is read from the menu's CompactCoilGuiClient
 * component. A left or right click on a cell sends a ClickCompactCoilSlotPacket with the container
 * id and slot index. Closing reopens the parent screen.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.MachineMenuClient;

import icu.kudikan.mekmi.machines.guicomponents.CompactEbfGuiLayout;
import icu.kudikan.mekmi.network.ClickCompactCoilSlotPacket;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.GuiUtils;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.client.gui.element.slot.SlotType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CompactCoilMekanismScreen extends GuiMekanism<MachineMenuClient> {
    private final Screen parent;
    private final CompactCoilGuiClient coilData;

    public CompactCoilMekanismScreen(MachineMenuClient menu, Inventory inventory, Screen parent) {
        super(menu, inventory, Component.translatable("gui.mekmi.compact_coil_window"));
        this.parent = parent;
        // May be null if the menu has no such component; every stack read checks for that and
        // shows an empty stack.
        this.coilData = menu.getComponent(CompactCoilGuiClient.class);
        this.imageWidth = 176;
        this.imageHeight = 148;
        this.titleLabelY = 6;
    }

    @Override
    protected void addGuiElements() {
        for (int slot = 0; slot < CompactEbfGuiLayout.COIL_SLOTS; slot++) {
            int col = slot % 4;
            int row = slot / 4;
            // For example, slot 6 is column 2, row 1, at relative (45 + 44, 31 + 22) = (89, 53).
            addRenderableWidget(new CoilSlot(this, slot, 45 + col * 22, 31 + row * 22));
        }
    }

    @Override
    protected void drawForegroundText(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        renderTitleText(guiGraphics);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (int slot = 0; slot < CompactEbfGuiLayout.COIL_SLOTS; slot++) {
            // Must use the same origin and stride as addGuiElements; the hit box is 18 pixels
            // square.
            int x = getGuiLeft() + 45 + (slot % 4) * 22;
            int y = getGuiTop() + 31 + (slot / 4) * 22;
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                // Returns the click result directly, so a middle click inside a cell returns false
                // and never reaches super.
                return clickCoilSlot(slot, button);
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    public boolean hideVanillaSlot(Slot slot) {
        return true;
    }

    private boolean clickCoilSlot(int slot, int button) {
        // Only left (0) and right (1) buttons send a packet.
        if (button != 0 && button != 1) {
            return false;
        }
        PacketDistributor.sendToServer(new ClickCompactCoilSlotPacket(menu.containerId, slot));
        return true;
    }

    private static final class CoilSlot extends GuiSlot {
        private final CompactCoilMekanismScreen screen;
        private final int slot;

        private CoilSlot(CompactCoilMekanismScreen screen, int slot, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
            this.slot = slot;
            // Reads the same component stack that drawContents renders.
            stored(() -> screen.coilData == null ? ItemStack.EMPTY : screen.coilData.stack(slot));
        }

        @Override
        protected void drawContents(GuiGraphics guiGraphics) {
            ItemStack stack = screen.coilData == null ? ItemStack.EMPTY : screen.coilData.stack(slot);
            if (!stack.isEmpty()) {
                GuiUtils.renderItem(guiGraphics, stack, getRelativeX() + 1, getRelativeY() + 1, 1.0F,
                        screen.font(), null, true);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Checks bounds only; the button filter is left to clickCoilSlot.
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()) {
                return screen.clickCoilSlot(slot, button);
            }
            return false;
        }
    }
}
