// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.StreamEncoder): only what mekmi calls; written from mekmi's callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
