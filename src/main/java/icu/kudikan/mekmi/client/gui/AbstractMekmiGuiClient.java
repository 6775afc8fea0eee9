/*
 * Base for client GUI components that take part in Modern Industrialization's component sync. Each
 * subclass gets a renderer whose background pass draws nothing, so it adds nothing to the machine
 * screen.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.machines.gui.MachineScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.FriendlyByteBuf;

abstract class AbstractMekmiGuiClient implements GuiComponentClient {
    protected AbstractMekmiGuiClient(FriendlyByteBuf buf) {
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen machineScreen) {
        // The anonymous renderer overrides only renderBackground, and leaves it empty.
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics guiGraphics, int x, int y) {
            }
        };
    }
}
