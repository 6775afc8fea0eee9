// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.fluids.capability.IFluidHandlerItem): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.fluids.capability;

public interface IFluidHandlerItem extends IFluidHandler {
}
