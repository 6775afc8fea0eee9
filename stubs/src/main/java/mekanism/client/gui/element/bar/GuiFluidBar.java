// Stand-in for Mekanism (mekanism.client.gui.element.bar.GuiFluidBar): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.bar;

import mekanism.client.gui.IGuiWrapper;

import net.neoforged.neoforge.fluids.FluidStack;

public class GuiFluidBar extends GuiTankBar<FluidStack> {
    public GuiFluidBar(IGuiWrapper gui, TankInfoProvider<FluidStack> handler, int x, int y, int width, int height, boolean horizontal) {
        super(gui, handler, x, y, width, height, horizontal, 0xFF2C6DD6);
    }
}
