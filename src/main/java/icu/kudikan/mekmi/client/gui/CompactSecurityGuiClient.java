/*
 * Client-side half of the compact security GUI component, built from its params and synced data.
 * The renderer it returns overrides only the background pass, and leaves that pass empty, so this
 * component draws nothing on the machine screen.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;

import icu.kudikan.mekmi.machines.guicomponents.CompactSecurityGui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Unit;

public final class CompactSecurityGuiClient extends GuiComponentClient<Unit, CompactSecurityGui.Data> {
    public CompactSecurityGuiClient(Unit params, CompactSecurityGui.Data data) {
        super(params, data);
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        // The empty renderBackground means this component adds no pixels to the screen; params and
        // data are only handed to the superclass constructor.
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY) {

            }
        };
    }
}
