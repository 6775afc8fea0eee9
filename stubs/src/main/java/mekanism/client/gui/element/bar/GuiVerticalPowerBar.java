// Stand-in for Mekanism (mekanism.client.gui.element.bar.GuiVerticalPowerBar): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.bar;

import mekanism.client.gui.IGuiWrapper;

public class GuiVerticalPowerBar extends GuiBar<GuiBar.IBarInfoHandler> {
    public GuiVerticalPowerBar(IGuiWrapper gui, IBarInfoHandler handler, int x, int y) {
        this(gui, handler, x, y, 52);
    }

    public GuiVerticalPowerBar(IGuiWrapper gui, IBarInfoHandler handler, int x, int y, int height) {
        super(gui, handler, x, y, 6, height, false, 0xFF3CB043);
    }
}
