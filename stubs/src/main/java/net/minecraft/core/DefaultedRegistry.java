// Stand-in for Minecraft 1.21.1 (net.minecraft.core.DefaultedRegistry): only what mekmi calls; written from mekmi's callers.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
