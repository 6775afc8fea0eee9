// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.ChunkPos): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public static long asLong(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }
}
