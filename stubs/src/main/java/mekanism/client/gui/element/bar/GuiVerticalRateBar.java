// Stand-in for Mekanism (mekanism.client.gui.element.bar.GuiVerticalRateBar): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.bar;

import mekanism.client.gui.IGuiWrapper;

public class GuiVerticalRateBar extends GuiBar<GuiBar.IBarInfoHandler> {
    public GuiVerticalRateBar(IGuiWrapper gui, IBarInfoHandler handler, int x, int y) {
        super(gui, handler, x, y, 6, 58, false, 0xFFD9A322);
    }
}
