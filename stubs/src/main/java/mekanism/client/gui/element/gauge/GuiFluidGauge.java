// Stand-in for Mekanism (mekanism.client.gui.element.gauge.GuiFluidGauge): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.gauge;

import java.util.List;
import java.util.function.Supplier;

import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.client.gui.IGuiWrapper;
import mekanism.common.MekanismLang;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.FluidStack;

public class GuiFluidGauge extends GuiGauge {
    private final Supplier<IExtendedFluidTank> tankSupplier;
    private final Supplier<List<IExtendedFluidTank>> tanksSupplier;

    public GuiFluidGauge(Supplier<IExtendedFluidTank> tankSupplier, Supplier<List<IExtendedFluidTank>> tanksSupplier, GaugeType type,
            IGuiWrapper gui, int x, int y) {
        super(type, gui, x, y);
        this.tankSupplier = tankSupplier;
        this.tanksSupplier = tanksSupplier;
    }

    public IExtendedFluidTank getTank() {
        return tankSupplier.get();
    }

    @Override
    public int getScaledLevel() {
        IExtendedFluidTank tank = getTank();
        if (tank == null || tank.getCapacity() <= 0 || tank.getFluid().isEmpty()) {
            return 0;
        }
        return (int) Math.max(1L, (long) tank.getFluidAmount() * getGaugeOverlay().getHeight() / tank.getCapacity());
    }

    @Override
    public List<Component> getTooltipText() {
        IExtendedFluidTank tank = getTank();
        if (tank == null || tank.getFluid().isEmpty()) {
            return List.of(MekanismLang.EMPTY.translate());
        }
        FluidStack fluid = tank.getFluid();
        return List.of(fluid.getHoverName(), Component.literal(fluid.getAmount() + " / " + tank.getCapacity() + " mB"));
    }
}
