/*
 * Client half of a redstone GUI component that carries CompactRedstoneGui.Data. It adds no menu
 * slots, and its renderer's background method is empty, so nothing is drawn.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;

import icu.kudikan.mekmi.machines.guicomponents.CompactRedstoneGui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Unit;

public final class CompactRedstoneGuiClient extends GuiComponentClient<Unit, CompactRedstoneGui.Data> {
    public CompactRedstoneGuiClient(Unit params, CompactRedstoneGui.Data data) {
        super(params, data);
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        // A no-op renderer: renderBackground has an empty body.
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics graphics, int x, int y) {
            }
        };
    }
}
