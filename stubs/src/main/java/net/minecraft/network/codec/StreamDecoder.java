// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.StreamDecoder): only what mekmi calls; written from mekmi's callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
