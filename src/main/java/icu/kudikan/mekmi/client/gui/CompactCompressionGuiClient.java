/*
 * Client half of the compression GUI component. It adds one placeholder slot at INPUT_X/INPUT_Y to
 * the machine menu's OVERDRIVE_MODULE group, and its renderer draws nothing.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;
import aztech.modern_industrialization.inventory.SlotGroup;
import aztech.modern_industrialization.machines.gui.GuiComponent;

import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Unit;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;

public final class CompactCompressionGuiClient extends GuiComponentClient<Unit, CompactCompressionGui.Data> {
    public CompactCompressionGuiClient(Unit params, CompactCompressionGui.Data data) {
        super(params, data);
    }

    @Override
    public void setupMenu(GuiComponent.MenuFacade menu) {
        // Only one slot is added, and the synced data is not used to fill it.
        menu.addSlotToMenu(new CompressionSlot(CompactCompressionGui.INPUT_X, CompactCompressionGui.INPUT_Y), SlotGroup.OVERDRIVE_MODULE);
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics graphics, int x, int y) {
            }
        };
    }

    private static final class CompressionSlot extends Slot {
        private CompressionSlot(int x, int y) {
            // Each slot gets its own new one-slot container, so its contents are shared with
            // nothing else.
            super(new SimpleContainer(1), 0, x, y);
        }
    }
}
