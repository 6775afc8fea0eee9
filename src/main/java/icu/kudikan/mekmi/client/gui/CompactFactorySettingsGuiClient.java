/*
 * Client half of a settings GUI component whose synced data is a single Boolean. It adds no slots,
 * and its renderer's background method draws nothing.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Unit;

public final class CompactFactorySettingsGuiClient extends GuiComponentClient<Unit, Boolean> {
    public CompactFactorySettingsGuiClient(Unit params, Boolean data) {
        super(params, data);
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        // The background method is empty, so this component paints nothing.
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics graphics, int x, int y) {
            }
        };
    }
}
