// Stand-in for Minecraft 1.21.1 (net.minecraft.core.HolderLookup): only what mekmi calls; written from mekmi's callers.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
