/*
 * Client half of a coil GUI component: it holds the synced coil stacks and adds COIL_SLOTS
 * placeholder slots to the machine menu. Stack lookups fall back to an empty stack outside the
 * array. The renderer draws nothing, and isCoilSlot lets other code pick these slots out by type.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;
import aztech.modern_industrialization.inventory.SlotGroup;
import aztech.modern_industrialization.machines.gui.GuiComponent;

import icu.kudikan.mekmi.machines.guicomponents.CompactCoilGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactEbfGuiLayout;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Unit;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class CompactCoilGuiClient extends GuiComponentClient<Unit, CompactCoilGui.Data> {
    public CompactCoilGuiClient(Unit params, CompactCoilGui.Data data) {
        super(params, data);
    }

    public ItemStack stack(int slot) {
        // For example, index -1 or index stacks().length both yield ItemStack.EMPTY instead of
        // throwing.
        return slot >= 0 && slot < data.stacks().length ? data.stacks()[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setupMenu(GuiComponent.MenuFacade menu) {
        // A fresh empty container, separate from data.stacks(), so these menu slots never hold the
        // synced items.
        SimpleContainer inventory = new SimpleContainer(CompactEbfGuiLayout.COIL_SLOTS);
        // Placeholder slots placed off-screen
        for (int slot = 0; slot < CompactEbfGuiLayout.COIL_SLOTS; slot++) {
            // Every slot gets the same MENU_X/MENU_Y position and joins the OVERDRIVE_MODULE
            // group.
            menu.addSlotToMenu(new CoilSlot(inventory, slot, CompactCoilGui.MENU_X, CompactCoilGui.MENU_Y), SlotGroup.OVERDRIVE_MODULE);
        }
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics graphics, int x, int y) {
            }
        };
    }

    public static boolean isCoilSlot(Slot slot) {
        // Identifies slots by their class, so only slots built in setupMenu above match.
        return slot instanceof CoilSlot;
    }

    public static final class CoilSlot extends Slot {
        private CoilSlot(Container inventory, int index, int x, int y) {
            super(inventory, index, x, y);
        }
    }
}
