// Stand-in for Mekanism (mekanism.api.fluid.IExtendedFluidTank): only what mekmi calls; written from mekmi's callers.
package mekanism.api.fluid;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IExtendedFluidTank {
    FluidStack getFluid();

    int getCapacity();

    boolean isFluidValid(FluidStack stack);

    void setStack(FluidStack stack);

    void setStackUnchecked(FluidStack stack);

    void onContentsChanged();

    default int getFluidAmount() {
        return getFluid().getAmount();
    }
}
