// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.fluids.capability.IFluidHandler): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {
    int getTanks();

    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    boolean isFluidValid(int tank, FluidStack stack);

    int fill(FluidStack resource, FluidAction action);

    FluidStack drain(FluidStack resource, FluidAction action);

    FluidStack drain(int maxDrain, FluidAction action);

    /**
     * This stub's enum lacks the execute() and simulate() methods that NeoForge's has.
     */
    enum FluidAction {
        EXECUTE,
        SIMULATE;
    }
}
