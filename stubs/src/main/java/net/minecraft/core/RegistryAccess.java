// Stand-in for Minecraft 1.21.1 (net.minecraft.core.RegistryAccess): only what mekmi calls; written from mekmi's callers.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
