/*
 * Client half of a progress GUI component that only carries CompactFactoryProgressGui.Data. It
 * adds no menu slots, and its renderer's background method draws nothing, so this component shows
 * nothing on screen.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;

import icu.kudikan.mekmi.machines.guicomponents.CompactFactoryProgressGui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Unit;

public final class CompactFactoryProgressGuiClient extends GuiComponentClient<Unit, CompactFactoryProgressGui.Data> {
    public CompactFactoryProgressGuiClient(Unit params, CompactFactoryProgressGui.Data data) {
        super(params, data);
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        // An anonymous renderer with an empty background method, so nothing is drawn for this
        // component.
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics graphics, int x, int y) {
            }
        };
    }
}
