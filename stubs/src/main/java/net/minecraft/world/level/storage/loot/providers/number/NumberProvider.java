// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.providers.number.NumberProvider): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.storage.loot.providers.number;

public interface NumberProvider {
    float getFloat();
}
