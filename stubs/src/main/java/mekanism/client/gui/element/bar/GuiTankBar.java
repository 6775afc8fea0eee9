// Stand-in for Mekanism (mekanism.client.gui.element.bar.GuiTankBar): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.bar;

import mekanism.client.gui.IGuiWrapper;

public abstract class GuiTankBar<STACK> extends GuiBar<GuiTankBar.TankInfoProvider<STACK>> {
    protected GuiTankBar(IGuiWrapper gui, TankInfoProvider<STACK> handler, int x, int y, int width, int height, boolean horizontal, int fillColor) {
        super(gui, handler, x, y, width, height, horizontal, fillColor);
    }

    public interface TankInfoProvider<STACK> extends GuiBar.IBarInfoHandler {
        STACK getStack();

        int getTankIndex();
    }
}
