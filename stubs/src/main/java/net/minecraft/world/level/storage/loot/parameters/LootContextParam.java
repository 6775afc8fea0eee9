// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.parameters.LootContextParam): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public record LootContextParam<T>(ResourceLocation name) {
}
