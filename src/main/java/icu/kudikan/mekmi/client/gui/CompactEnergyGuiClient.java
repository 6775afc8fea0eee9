/*
 * Client half of an energy GUI component. It draws an energy bar at offset (15, 16) filled to the
 * stored-to-capacity ratio from MekEnergyDisplay. While the mouse is over that bar, it shows the
 * exact stored/capacity fraction as a tooltip.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;
import aztech.modern_industrialization.client.machines.guicomponents.EnergyBarClient;
import aztech.modern_industrialization.client.util.RenderHelper;

import icu.kudikan.mekmi.machines.guicomponents.CompactEnergyGui;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;

public final class CompactEnergyGuiClient extends GuiComponentClient<Unit, CompactEnergyGui.Data> {
    public CompactEnergyGuiClient(Unit params, CompactEnergyGui.Data data) {
        super(params, data);
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics graphics, int x, int y) {
                // MekEnergyDisplay.ratio gives the fill level, narrowed to float for the bar
                // renderer.
                EnergyBarClient.Renderer.renderEnergy(graphics, x + 15, y + 16,
                        (float) MekEnergyDisplay.ratio(data.storedNumber(), data.capacityNumber()));
            }

            @Override
            public boolean renderTooltip(MachineScreen screen, Font font, GuiGraphics graphics,
                    int screenX, int screenY, int mouseX, int mouseY) {
                // The mouse is made relative to the screen origin, then tested against a 13 by 18
                // area that starts at the bar's own (15, 16) offset.
                if (RenderHelper.isPointWithinRectangle(15, 16, 13, 18, mouseX - screenX, mouseY - screenY)) {
                    Component exact = MekEnergyDisplay.fraction(data.storedNumber(), data.capacityNumber());
                    graphics.renderTooltip(font, List.of(exact), Optional.empty(), mouseX, mouseY);
                    // Returning true reports that this tooltip was drawn; outside the area, false
                    // is returned.
                    return true;
                }
                return false;
            }
        };
    }
}
