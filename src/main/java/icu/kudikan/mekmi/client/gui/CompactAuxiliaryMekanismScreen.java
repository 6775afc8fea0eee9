/*
 * Shows a Mekanism-styled screen for an auxiliary machine's template and tool warehouses, each
 * drawn as a grid of slots in rows of four. When both grids exist, the tool grid sits 110 pixels
 * below the template grid. The same offset logic is repeated in addGuiElements, drawForegroundText
 * and mouseClicked, so the widgets, labels and hit boxes line up. A left or right click on a cell
 * changes nothing locally: it sends a ClickCompactAuxiliarySlotPacket with the container id, the
 * grid kind and the slot index to the server. Icons come from the menu slots that share the
 * warehouse's container and slot index, and closing reopens the parent screen.
 */
package icu.kudikan.mekmi.client.gui;

import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryInventory;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryMachine;
import icu.kudikan.mekmi.network.ClickCompactAuxiliarySlotPacket;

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

public final class CompactAuxiliaryMekanismScreen extends GuiMekanism<CompactVacuumFreezerMenu> {
    private static final int GRID_X = 30;
    private static final int GRID_Y = 32;
    /**
     * Distance between cell origins; hit boxes are 18 pixels wide, so a 4-pixel gap between cells
     * takes no clicks. For example, slot 5 is column 1, row 1, at relative (30 + 22, 32 + 22) =
     * (52, 54).
     */
    private static final int GRID_STRIDE = 22;

    private final Screen parent;
    private final CompactAuxiliaryMachine machine;

    public CompactAuxiliaryMekanismScreen(CompactVacuumFreezerMenu menu, Inventory inventory, Screen parent) {
        super(menu, inventory, Component.translatable("gui.mekmi.compact_auxiliary_window"));
        this.parent = parent;
        // Null when the menu's machine is not an auxiliary machine; every grid method then returns
        // early, leaving only the title.
        this.machine = menu.machine() instanceof CompactAuxiliaryMachine aux ? aux : null;
        this.imageWidth = 220;
        // The taller 234 height is used only when both grids are present; one grid or none fits in
        // 132.
        this.imageHeight = machine != null && machine.hasTemplateWarehouse() && machine.hasToolWarehouse() ? 234 : 132;
        this.titleLabelY = 6;
    }

    @Override
    protected void addGuiElements() {
        if (machine == null) {
            return;
        }
        int y = 0;
        if (machine.hasTemplateWarehouse()) {
            addGrid(false, y);
            // This 110 must match the offsets in drawForegroundText and mouseClicked, or the
            // labels and hit boxes drift away from the widgets.
            y += 110;
        }
        if (machine.hasToolWarehouse()) {
            addGrid(true, y);
        }
    }

    private void addGrid(boolean tool, int yOffset) {
        var inventory = tool ? machine.toolInventory() : machine.templateInventory();
        for (int slot = 0; slot < CompactAuxiliaryInventory.SLOT_COUNT; slot++) {
            // May be -1 when no menu slot backs this cell; WarehouseSlot then shows an empty
            // stack.
            int menuSlot = findMenuSlot(inventory, slot);
            int col = slot % 4;
            int row = slot / 4;
            addRenderableWidget(new WarehouseSlot(this, tool, slot, menuSlot,
                    GRID_X + col * GRID_STRIDE, GRID_Y + yOffset + row * GRID_STRIDE));
        }
    }

    // Returns the menu index of the slot backed by the given inventory slot, or -1 if absent
    private int findMenuSlot(CompactAuxiliaryInventory inventory, int slot) {
        // Matches the container by reference (==) and returns the first hit, scanning every menu
        // slot for each cell.
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot menuSlot = menu.slots.get(i);
            if (menuSlot.container == inventory && menuSlot.getContainerSlot() == slot) {
                return i;
            }
        }
        return -1;
    }

    private boolean clickWarehouseSlot(boolean tool, int slot) {
        // Checks the raw menu machine rather than the cast field. The click is consumed by
        // returning true after the packet is sent.
        if (menu.machine() == null) {
            return false;
        }
        PacketDistributor.sendToServer(new ClickCompactAuxiliarySlotPacket(menu.containerId, tool, slot));
        return true;
    }

    public boolean hideVanillaSlot(Slot slot) {
        // Answers true for whatever slot is passed.
        return true;
    }

    @Override
    protected void drawForegroundText(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        renderTitleText(guiGraphics);
        if (machine == null) {
            return;
        }
        int y = 0;
        if (machine.hasTemplateWarehouse()) {
            guiGraphics.drawString(font, Component.translatable("gui.mekmi.compact_auxiliary.templates"),
                    GRID_X, 15, 0xFFFFFF, false);
            y += 110;
        }
        if (machine.hasToolWarehouse()) {
            guiGraphics.drawString(font, Component.translatable("gui.mekmi.compact_auxiliary.tools"),
                    GRID_X, 15 + y, 0xFFFFFF, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left (0) and right (1) buttons are checked against the grids, before super, so a
        // hit never reaches the default handling.
        if ((button == 0 || button == 1) && machine != null) {
            int yOffset = 0;
            if (machine.hasTemplateWarehouse()) {
                if (clickGrid(mouseX, mouseY, false, yOffset, button)) {
                    return true;
                }
                yOffset += 110;
            }
            if (machine.hasToolWarehouse() && clickGrid(mouseX, mouseY, true, yOffset, button)) {
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean clickGrid(double mouseX, double mouseY, boolean tool, int yOffset, int button) {
        int left = getGuiLeft() + GRID_X;
        int top = getGuiTop() + GRID_Y + yOffset;
        for (int slot = 0; slot < CompactAuxiliaryInventory.SLOT_COUNT; slot++) {
            int x = left + (slot % 4) * GRID_STRIDE;
            int y = top + (slot / 4) * GRID_STRIDE;
            // For example, a mouse at relative x 50 is past column 0's range [30, 48) and before
            // column 1's [52, 70), so no cell matches.
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                return clickWarehouseSlot(tool, slot);
            }
        }
        return false;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    private static final class WarehouseSlot extends GuiSlot {
        private final CompactAuxiliaryMekanismScreen screen;
        private final boolean tool;
        private final int slot;
        private final int menuSlot;

        private WarehouseSlot(CompactAuxiliaryMekanismScreen screen, boolean tool, int slot, int menuSlot, int x, int y) {
            super(SlotType.EXTRA, screen, x, y);
            this.screen = screen;
            this.tool = tool;
            this.slot = slot;
            this.menuSlot = menuSlot;
            // Supplies the stack to GuiSlot, with an empty stack when no menu slot was found.
            stored(() -> menuSlot < 0 ? ItemStack.EMPTY
                    : screen.menu.slots.get(menuSlot).getItem());
        }

        @Override
        protected void drawContents(GuiGraphics guiGraphics) {
            if (menuSlot < 0) {
                return;
            }
            var stack = screen.menu.slots.get(menuSlot).getItem();
            if (!stack.isEmpty()) {
                // Drawn 1 pixel inside the slot frame, at normal scale.
                GuiUtils.renderItem(guiGraphics, stack, getRelativeX() + 1, getRelativeY() + 1, 1.0F,
                        screen.font(), null, true);
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Duplicates the screen-level hit test with the widget's own bounds, so either path
            // sends the same packet.
            if (mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom()
                    && (button == 0 || button == 1)) {
                return screen.clickWarehouseSlot(tool, slot);
            }
            return false;
        }
    }
}
