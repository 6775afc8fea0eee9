// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.capabilities.ICapabilityProvider): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
